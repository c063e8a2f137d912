/*
 * Drives the driver's document screens under Robolectric against a stub HOS server, checking both
 * what reaches the local store through DocumentBL and what the lists show. Each test starts from a
 * new process with the server running and a driver signed in, and the server is stopped
 * afterwards. Files are "picked" by taking the chooser intent that an upload click starts and
 * handing back a Uri with RESULT_OK. Two screen families are covered: DocumentListActivity with
 * its floating add button and search box, and VsDocumentsActivity with its menu Add, refresh and
 * required-type check.
 */
package apptest;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import apollo.hos.DocumentListActivity;
import apollo.hos.R;
import bussinessLogic.DocumentBL;
import helios.hos.ui.activity.VsDocumentsActivity;
import modelClasses.document.DocOrigin;
import modelClasses.document.DocType;
import modelClasses.document.Document;
import stubs.hos.HosServer;

import static apptest.AppHost.idle;
import static apptest.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J20: a signed-in driver adds a document from a picked file and finds it by search; a refresh shows the server's new document. */
@RunWith(HostRunner.class)
public class J20DocumentsTest {

    @Before
    public void setUp() throws Exception {
        // The order is kept: a new process, then the stub server, then the sign-in, so each test
        // begins from the same signed-in state.
        AppHost.newProcess();
        AppHost.startServer();
        AppHost.signIn();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void addPickedFileThenSearch() throws Exception {
        // setup() runs the activity through create, start and resume, so its views are ready to
        // click.
        DocumentListActivity screen = Robolectric.buildActivity(DocumentListActivity.class).setup().get();
        screen.findViewById(R.id.fab).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etReferenceNumber)).setText("BOL-77");
        ((EditText) dialog.findViewById(R.id.etNotes)).setText("steel coils");
        // Pending main-looper work runs before the type spinner is set; position 1 is the second
        // entry of whatever the dialog loaded.
        idle();
        ((Spinner) dialog.findViewById(R.id.spDocumentType)).setSelection(1);
        // The upload click only starts a chooser for result; nothing comes back until
        // receiveResult below, which is why the file can still be written after the click.
        dialog.findViewById(R.id.llUpload).performClick();
        File picked = new File(screen.getCacheDir(), "bol77.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        // The chooser's own intent is passed back so Robolectric can match the result to the
        // request the screen made.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Idling after save lets any work the save posted finish before the store is read.
        dialog.findViewById(R.id.btnSave).performClick();
        idle();

        // Exactly one document for driver 101, and its file name is the picked file's name,
        // bol77.png.
        List<Document> stored = DocumentBL.GetDocumentsByDriver(101);
        assertEquals(1, stored.size());
        assertEquals("BOL-77", stored.get(0).getReferenceNumber());
        assertEquals("bol77.png", stored.get(0).getFileName());
        // The document list reuses the view id rvFuelList.
        RecyclerView list = screen.findViewById(R.id.rvFuelList);
        ((EditText) screen.findViewById(R.id.etSearch)).setText("coils");
        // "coils" appears only in the notes "steel coils", not in the reference BOL-77, so one hit
        // shows the search covers notes.
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        ((EditText) screen.findViewById(R.id.etSearch)).setText("nothing-like-it");
        idle();
        // A term found nowhere empties the list rather than showing everything.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** A provider that names the picked file with its folder: the copy still lands in the cache. */
    @Test
    public void aPickedFileNamedWithItsFolderIsCopiedIntoTheCache() throws Exception {
        DocumentListActivity screen = Robolectric.buildActivity(DocumentListActivity.class).setup().get();
        screen.findViewById(R.id.fab).performClick();
        // Only the chooser is opened; no fields are filled because only the copy of the file is
        // checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.llUpload).performClick();
        Uri uri = Uri.parse("content://files.example/document/80");
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        // The cursor claims a first row and answers every column with "Scans/bol80.png", so
        // whichever column the screen reads as the name carries a folder part.
        shadowOf(screen.getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public String getString(int column) { return "Scans/bol80.png"; }
            public void close() {}
        });
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(screen.getString(R.string.text_file_uploaded), ShadowToast.getTextOfLatestToast());
        // Four bytes were registered for the Uri, so a length of 4 shows the whole stream was
        // copied to cache/bol80.png, named without the folder part.
        assertEquals(4, new File(screen.getCacheDir(), "bol80.png").length());
    }

    /** A stored PDF picked from a folder is opened and only its notes are edited: file and origin stay. */
    @Test
    public void editingTheNotesOfAPickedPdfKeepsItsFileAndOrigin() throws Exception {
        // The PDF is written into the application's cache dir before any activity exists; its path
        // becomes the stored file path checked at the end.
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bol78.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4".getBytes());
        }
        Document doc = new Document();
        doc.setHosDriverId(101);
        doc.setDocumentType(1);
        doc.setReferenceNumber("BOL-78");
        doc.setFileName("bol78.pdf");
        doc.setFilePath(pdf.getPath());
        doc.setOriginDocument(DocOrigin.DIRECTORY.ordinal());
        doc.setCanEdit(1);
        DocumentBL.AddDocument(doc);
        DocumentListActivity screen = Robolectric.buildActivity(DocumentListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvFuelList);
        // Measure and layout give the RecyclerView its item views; without them
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_container).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling lets the edit dialog load the document before its notes are replaced.
        idle();
        ((EditText) dialog.findViewById(R.id.etNotes)).setText("pallets");
        dialog.findViewById(R.id.btnSave).performClick();
        idle();

        Document stored = DocumentBL.GetDocumentsByDriver(101).get(0);
        assertEquals("pallets", stored.getNotes());
        // File path and DIRECTORY origin must still equal what was stored before the edit.
        assertEquals(pdf.getPath(), stored.getFilePath());
        assertEquals(DocOrigin.DIRECTORY.ordinal(), stored.getOriginDocument());
    }

    @Test
    public void refreshShowsTheServersNewDocument() throws Exception {
        VsDocumentsActivity screen = Robolectric.buildActivity(VsDocumentsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvDocuments);
        // No child rows yet: nothing is stored locally for the driver.
        assertEquals(0, list.getChildCount());
        JsonObject doc = new JsonObject();
        // d3, d4, d14 and d16 are zeroed; d2 carries 101, the driver id the wait below queries,
        // and d15 the current time in milliseconds.
        for (String key : new String[]{"d3", "d4", "d14", "d16"}) doc.addProperty(key, 0);
        doc.addProperty("d1", 601);
        doc.addProperty("d2", 101);
        doc.addProperty("d5", 1);
        doc.addProperty("d6", "BOL-9");
        doc.addProperty("d8", "bol9.pdf");
        doc.addProperty("d9", "pallets");
        doc.addProperty("d15", System.currentTimeMillis());
        JsonArray documents = new JsonArray();
        documents.add(doc);
        HosServer.store().add("documents", documents);
        // onRefresh is called directly, and the download does not finish in this call, so the wait
        // polls the local store until the document lands.
        screen.onRefresh();
        waitFor(() -> DocumentBL.GetDocumentsByDriver(101).size() == 1);
        // getChildCount counts laid-out rows, so one child shows the list itself was refreshed,
        // not only the store.
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void saveWithNoTypeAsksForOneAndStoresNothing() throws Exception {
        VsDocumentsActivity screen = Robolectric.buildActivity(VsDocumentsActivity.class).setup().get();
        android.app.Dialog dialog = addDialog(screen, "TRIP-0917");
        // Saving with no type shows field_required on the type layout and writes nothing.
        dialog.findViewById(R.id.mbSave).performClick();
        TextInputLayout type = dialog.findViewById(R.id.tilDocType);
        assertEquals(screen.getString(R.string.field_required), type.getError());
        assertEquals(0, DocumentBL.GetDocumentsByDriver(101).size());
        AutoCompleteTextView types = dialog.findViewById(R.id.actvDocType);
        // A ListView holding the dropdown's adapter stands in as the click's parent; the position
        // passed is the type's ordinal.
        ListView choices = new ListView(screen);
        choices.setAdapter(types.getAdapter());
        types.getOnItemClickListener().onItemClick(choices, null, DocType.SCALE_TICKET.ordinal(), 0);
        dialog.findViewById(R.id.mbSave).performClick();
        idle();
        // The stored type is compared with SCALE_TICKET's getCode(), so the chosen position is
        // saved as the type's code, not its ordinal.
        assertEquals(DocType.SCALE_TICKET.getCode(), DocumentBL.GetDocumentsByDriver(101).get(0).getDocumentType());

        // A second dialog on the same screen must not inherit the type just used: its save fails
        // the check again and the store still holds one document.
        dialog = addDialog(screen, "TRIP-0918");
        TextInputLayout secondType = dialog.findViewById(R.id.tilDocType);
        dialog.findViewById(R.id.mbSave).performClick();
        assertEquals(screen.getString(R.string.field_required), secondType.getError());
        assertEquals(1, DocumentBL.GetDocumentsByDriver(101).size());
    }

    /** Menu Add on the Vs screen, a reference typed and a file picked; the type is left as the dialog opens. */
    private static android.app.Dialog addDialog(VsDocumentsActivity screen, String reference) throws Exception {
        shadowOf(screen).clickMenuItem(R.id.add_doc);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.tilRefNo)).getEditText().setText(reference);
        // llFile starts the file chooser for result; as in the first test, the file is written
        // after the click and then delivered.
        dialog.findViewById(R.id.llFile).performClick();
        File picked = new File(screen.getCacheDir(), reference + ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return dialog;
    }
}
