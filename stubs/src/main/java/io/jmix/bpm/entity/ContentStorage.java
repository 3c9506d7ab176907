// Part of the host stand-in.
package io.jmix.bpm.entity;

import io.jmix.core.metamodel.annotation.InstanceName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import java.util.UUID;

/** Stored content (e.g. a decision table draft): a name, a type and the bytes. */
@Entity(name = "bpm_ContentStorage")
@Table(name = "BPM_CONTENT_STORAGE")
public class ContentStorage {
    @Id
    @Column(name = "ID", nullable = false)
    private UUID id;

    @InstanceName
    @Column(name = "NAME", nullable = false)
    private String name;

    @Column(name = "TYPE_", nullable = false)
    private String type;

    @Lob
    @Column(name = "CONTENT")
    private byte[] content;

    @Column(name = "AUTHOR")
    private String author;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ContentStorage && id != null && id.equals(((ContentStorage) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
