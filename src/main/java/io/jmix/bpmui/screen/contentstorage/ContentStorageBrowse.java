/*
 * Browse screen listing content storages restricted to one type. A caller sets the type before the
 * screen is shown, and the loader then runs with it as its "type" parameter.
 */
package io.jmix.bpmui.screen.contentstorage;

import io.jmix.bpm.entity.ContentStorage;
import io.jmix.ui.model.CollectionLoader;
import io.jmix.ui.screen.LookupComponent;
import io.jmix.ui.screen.StandardLookup;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_ContentStorage.browse")
@UiDescriptor("content-storage-browse.xml")
@LookupComponent("contentStoragesTable")
public class ContentStorageBrowse extends StandardLookup<ContentStorage> {
    @Autowired
    protected CollectionLoader<ContentStorage> contentStoragesDl;

    protected String type;

    /**
     * Must be called before the screen is shown: the value is read only once, in onBeforeShow. If
     * it is never set, the loader receives null for "type".
     */
    public void setType(String type) {
        this.type = type;
    }

    @Subscribe
    protected void onBeforeShow(BeforeShowEvent event) {
        contentStoragesDl.setParameter("type", type);
        contentStoragesDl.load();
    }
}
