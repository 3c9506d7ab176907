/*
 * Standard editor for one ExtensionPropertyModel, with its layout taken from the XML descriptor
 * and the instance held in extensionPropertyModelDc.
 */
package io.jmix.bpmui.screen.modeler.properties.extensionproperties;

import io.jmix.bpmui.model.ExtensionPropertyModel;
import io.jmix.ui.screen.EditedEntityContainer;
import io.jmix.ui.screen.PrimaryEditorScreen;
import io.jmix.ui.screen.StandardEditor;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

/**
 * As the primary editor, it is the screen resolved for this entity when no screen class is given.
 */
@UiController("bpm_ExtensionPropertyModel.edit")
@UiDescriptor("extension-property-edit.xml")
@EditedEntityContainer("extensionPropertyModelDc")
@PrimaryEditorScreen(ExtensionPropertyModel.class)
public class ExtensionPropertyEdit extends StandardEditor<ExtensionPropertyModel> {
}
