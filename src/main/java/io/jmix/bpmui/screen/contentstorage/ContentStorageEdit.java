/*
 * Standard editor screen for a single content storage entity, bound to the descriptor's
 * contentStorageDc container.
 */
package io.jmix.bpmui.screen.contentstorage;

import io.jmix.bpm.entity.ContentStorage;
import io.jmix.ui.screen.EditedEntityContainer;
import io.jmix.ui.screen.StandardEditor;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

@UiController("bpm_ContentStorage.edit")
@UiDescriptor("content-storage-edit.xml")
@EditedEntityContainer("contentStorageDc")
public class ContentStorageEdit extends StandardEditor<ContentStorage> {
}
