/*
 * Drives the content storage browse and edit screens through their buttons the way a user would,
 * then checks the rows the browse table shows and the entities stored through DataManager. Each
 * test opens a browse screen, presses createBtn or editBtn, takes the editor from the end of the
 * open-screen list, fills its fields and commits. The private helpers find components by id on a
 * screen's window and click buttons.
 */
package io.jmix.bpmui.screen.contentstorage;

import io.jmix.bpm.BpmConfiguration;
import io.jmix.bpm.entity.ContentStorage;
import io.jmix.bpmui.BpmUiConfiguration;
import io.jmix.core.DataManager;
import io.jmix.ui.Notifications;
import io.jmix.ui.Screens;
import io.jmix.ui.component.Field;
import io.jmix.ui.component.Table;
import io.jmix.ui.component.impl.ButtonImpl;
import io.jmix.ui.screen.Screen;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Both BPM configurations load into one Spring context, so the Screens, Notifications and
 * DataManager beans below are the ones the screens themselves use.
 */
@SpringJUnitConfig({BpmConfiguration.class, BpmUiConfiguration.class})
class ContentStorageScreensTest {
    @Autowired
    Screens screens;
    @Autowired
    Notifications notifications;
    @Autowired
    DataManager dataManager;

    @Test
    void createEditRemoveAndListByType() {
        ContentStorageBrowse browse = screens.create("bpm_ContentStorage.browse");
        browse.show();
        create(browse, "Draft", "decision-table-draft", "<dmn/>");
        create(browse, "Note", "note", "text");
        create(browse, "Other note", "note", "text");
        // The later get(0) and get(2) selections depend on this row order: index 0 is Draft and
        // index 2 is Other note.
        assertEquals(List.of("Draft", "Note", "Other note"), names(browse));

        Table<ContentStorage> table = component(browse, "contentStoragesTable");
        table.setSelected(table.getItems().getItems().get(0));
        click(browse, "editBtn");
        // The editor opened by editBtn is the newest open screen, and its content field shows the
        // stored "<dmn/>" text.
        ContentStorageEdit editor = (ContentStorageEdit) last();
        assertEquals("<dmn/>", this.<Field<String>>component(editor, "contentField").getValue());
        this.<Field<String>>component(editor, "nameField").setValue("Draft 2");
        click(editor, "commitAndCloseBtn");
        // Committing the editor updates the browse table, and the renamed row keeps its first
        // position.
        assertEquals(List.of("Draft 2", "Note", "Other note"), names(browse));

        // After the rename, index 2 is Other note, so removing it leaves Draft 2 and Note.
        table.setSelected(table.getItems().getItems().get(2));
        click(browse, "removeBtn");
        assertEquals(List.of("Draft 2", "Note"), names(browse));

        // setType is called before show, so this browse screen lists only rows of that type and
        // leaves out both notes.
        ContentStorageBrowse drafts = screens.create("bpm_ContentStorage.browse");
        drafts.setType("decision-table-draft");
        drafts.show();
        assertEquals(List.of("Draft 2"), names(drafts));
        ContentStorage stored = dataManager.load(ContentStorage.class)
                .query("select s from bpm_ContentStorage s where s.type = :t").parameter("t", "decision-table-draft").list().get(0);
        // Content is stored as bytes; decoding them as UTF-8 shows that renaming did not change
        // the content.
        assertEquals("<dmn/>", new String(stored.getContent(), StandardCharsets.UTF_8));
    }

    @Test
    void commitWithEmptyRequiredFieldIsRefused() {
        ContentStorageBrowse browse = screens.create("bpm_ContentStorage.browse");
        browse.show();
        click(browse, "createBtn");
        // Only typeField is filled and nameField is left empty, so the commit must be refused.
        Screen editor = last();
        this.<Field<String>>component(editor, "typeField").setValue("refused");
        click(editor, "commitAndCloseBtn");

        // A refused commit keeps the editor open, shows the validation message as the newest
        // notification, and stores nothing with the type "refused".
        assertTrue(screens.getOpenScreens().contains(editor));
        assertEquals("Name is required", notifications.getShown().get(notifications.getShown().size() - 1).getDescription());
        assertTrue(dataManager.load(ContentStorage.class)
                .query("select s from bpm_ContentStorage s where s.type = :t").parameter("t", "refused").list().isEmpty());
    }

    private void create(ContentStorageBrowse browse, String name, String type, String content) {
        click(browse, "createBtn");
        Screen editor = last();
        this.<Field<String>>component(editor, "nameField").setValue(name);
        this.<Field<String>>component(editor, "typeField").setValue(type);
        this.<Field<String>>component(editor, "contentField").setValue(content);
        click(editor, "commitAndCloseBtn");
        // A committed editor closes itself, so an editor that is still open here means the save
        // was refused.
        assertFalse(screens.getOpenScreens().contains(editor));
    }

    private List<String> names(ContentStorageBrowse browse) {
        Table<ContentStorage> table = component(browse, "contentStoragesTable");
        // Names are read through the table's cell value rather than the entity, so the check
        // covers what the table displays.
        return table.getItems().getItems().stream().map(s -> (String) table.getCellValue(s, "name")).collect(Collectors.toList());
    }

    private Screen last() {
        List<Screen> open = screens.getOpenScreens();
        // The newest screen is taken from the end of the open-screen list; the tests use this to
        // reach the editor that a button has just opened.
        return open.get(open.size() - 1);
    }

    private void click(Screen screen, String buttonId) {
        this.<ButtonImpl>component(screen, buttonId).click();
    }

    @SuppressWarnings("unchecked")
    private <T> T component(Screen screen, String id) {
        // The cast is unchecked, so a component of another type fails with a ClassCastException
        // only where the caller uses the result.
        return (T) screen.getWindow().getComponent(id);
    }
}
