// Part of the host stand-in.
package io.jmix.bpm.entity;

public class BeanMethodModel {
}
