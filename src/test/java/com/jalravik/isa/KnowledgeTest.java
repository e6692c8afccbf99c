/*
 * Tests the knowledge bank and catalogue screens against the test server. Each test signs a user
 * in, opens a list from Home and checks the rows. Some tap a row's download icon and wait for the
 * file under DOWNLOAD, then check the reader or viewer that opens and the download count the
 * server reports. Others cover a refused storage permission, an expired session, a download cut
 * short and archives. The rows are read through fresh adapter views, so they show the state the
 * app has saved. Other tests change the server with route, cutShort and loggedOut before the
 * screen asks it for anything.
 */
package com.jalravik.isa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalravik.isa.Activities.DataDownloadActivity;
import com.jalravik.isa.Activities.HomeActivity;
import com.jalravik.isa.Activities.PdfReaderViewActivity;
import com.jalravik.isa.Activities.UploadCatalogueActivity;
import com.jalravik.isa.Models.DataModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Jobs 19 and 20 (knowledge bank, catalogue uploads), their rules and job 27 on those screens.
 */
public class KnowledgeTest extends AppTestBase {


    /**
     * Downloads need this grant; a test that skips it, as storagePermissionRefusedOnlyAsksForIt
     * does, sees only a permission request and no file.
     */
    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens a list screen from Home and waits for its rows. */
    private <T extends Activity> ListView openList(int entryId, Class<T> screen, int listId) throws Exception {
        // The adapter is set only once the listing has arrived, so a non-null adapter means the
        // rows are ready.
        ListView list = openFromHome(entryId, screen).findViewById(listId);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Each call builds a new row view with no view to reuse, so it shows the model's current
     * state. A tag set by clicking a view from an earlier call stays on that view only.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Each row as "title|description|icon tag". */
    private static List<String> rows(ListView list) {
        // The icon's tag is "T" when the file is held as downloaded and "F" otherwise. "Market
        // report||F" is a row with an empty description that has not been downloaded.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            rows.add(((TextView) row.findViewById(R.id.priceListTitle)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.descrip)).getText() + "|"
                    + row.findViewById(R.id.image_button_download).getTag());
        }
        return rows;
    }

    /** The downloads the server has counted for a file, read from its listing as a client would. */
    private int downloads(String path, String user, String key, String id) throws Exception {
        // Setting doOutput and writing a body makes HttpURLConnection send a POST, which carries
        // the user the listing is for.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("currentuser", user).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            // The listing is read as {"success": {key: [{"id", "downloads", ...}]}}, and the count
            // of the entry whose id matches is returned.
            JSONArray files = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("success").getJSONArray(key);
            for (int i = 0; i < files.length(); i++) {
                if (files.getJSONObject(i).getString("id").equals(id)) {
                    return files.getJSONObject(i).getInt("downloads");
                }
            }
        }
        // Reached when no entry has the id, including when the list is empty.
        throw new AssertionError("no file " + id);
    }

    /** Taps a row's icon, waits for the download, taps the row and checks the reader shows the PDF. */
    private void downloadAndRead(Activity screen, ListView list, String filename) throws Exception {
        // The same view object is clicked and then read, so its tag shows the click's effect at
        // once.
        View row = row(list, 0);
        row.findViewById(R.id.image_button_download).performClick();
        assertEquals("T", row.findViewById(R.id.image_button_download).getTag());
        File file = new File(DOWNLOAD, filename);
        // Both conditions are needed: the file must have bytes and the screen's progress bar must
        // be hidden before the row is tapped.
        waitUntil(() -> file.length() > 0 && screen.findViewById(progressId(screen)).getVisibility() == View.GONE);

        // Tapping the row's body, not the icon, opens a downloaded file in the reader.
        row.findViewById(R.id.ll_priceList).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(PdfReaderViewActivity.class.getName(), intent.getComponent().getClassName());
        // Opened, the file stays downloaded: the row drawn again still opens it.
        assertEquals("T", row(list, 0).findViewById(R.id.image_button_download).getTag());
        PdfReaderViewActivity reader = Robolectric.buildActivity(PdfReaderViewActivity.class, intent).setup().get();
        // The reader fills its page text after setup, so the test waits for it before comparing
        // the file name and "Page 1 of 1".
        waitUntil(() -> ((TextView) reader.findViewById(R.id.pdfView)).getText().length() > 0);
        assertEquals(filename, ((TextView) reader.findViewById(R.id.pdftextview)).getText().toString());
        assertEquals("Page 1 of 1", ((TextView) reader.findViewById(R.id.pdfView)).getText().toString());
    }

    private static int progressId(Activity screen) {
        // Any screen that is not the knowledge bank gets the catalogue screen's progress bar.
        return screen instanceof DataDownloadActivity ? R.id.ProgressbarDataDownLoad : R.id.ProgressbarUploadCatalogue;
    }

    @Test
    public void knowledgeBankPdfDownloadsIsCountedAndOpensInTheReader() throws Exception {
        signIn("1");
        grantStorage();
        ListView list = openList(R.id.homeKnowledgeBankButton, DataDownloadActivity.class, R.id.dataDownloadListview);
        // The delegate gets the files for everyone, not the exhibitors' handbook nor the inactive one.
        assertEquals("[Visitor guide|Halls, timings and services of the convention.|F, Market report||F]", rows(list).toString());

        // The list's context is the screen activity that openList started.
        downloadAndRead((Activity) list.getContext(), list, "visitor-guide.pdf");
        // One counted download for file 101 shows that a single fetch reached the server, and that
        // opening the file did not fetch it again.
        assertEquals(1, downloads("user/knowledgeBank", "1", "knowledgebank", "101"));
        // The knowledge bank keeps its download flags in the favourite list in the session.
        assertTrue(sessionManager.getFavoriteDataModel().get(0).isDload());
    }

    @Test
    public void exhibitorsOwnCatalogueDownloadsIsCountedAndOpensInTheReader() throws Exception {
        signIn("5");
        grantStorage();
        ListView list = openList(R.id.homeCataloguesButton, UploadCatalogueActivity.class, R.id.uploadCatalogueListview);
        assertEquals("[Kapoor Foods catalogue|Snacks and ready meals.|F]", rows(list).toString());

        downloadAndRead((Activity) list.getContext(), list, "kapoor-foods-catalogue.pdf");
        assertEquals(1, downloads("user/myCatalogues", "5", "catalogues", "201"));
        assertTrue(sessionManager.getUploadList().get(0).isDload());
    }

    @Test
    public void downloadedFileIsKeptAcrossVisitsAndOpensWithoutNewDownload() throws Exception {
        signIn("1");
        grantStorage();
        ListView first = openList(R.id.homeKnowledgeBankButton, DataDownloadActivity.class, R.id.dataDownloadListview);
        // Row 1 is "Market report"; only this file is downloaded, so the two rows can be told
        // apart on the next visit.
        row(first, 1).findViewById(R.id.image_button_download).performClick();
        waitUntil(() -> new File(DOWNLOAD, "market-report.pdf").length() > 0
                && ((Activity) first.getContext()).findViewById(R.id.ProgressbarDataDownLoad).getVisibility() == View.GONE);

        // The second visit builds a new screen, so the "T" here comes from what the app saved, not
        // from the earlier views.
        ListView again = openList(R.id.homeKnowledgeBankButton, DataDownloadActivity.class, R.id.dataDownloadListview);
        assertEquals("[Visitor guide|Halls, timings and services of the convention.|F, Market report||T]", rows(again).toString());
        Activity screen = (Activity) again.getContext();
        // On a downloaded row the icon opens the reader instead of downloading again; the count
        // staying at 1 below confirms this.
        row(again, 1).findViewById(R.id.image_button_download).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(PdfReaderViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("market-report.pdf", intent.getStringExtra("filename"));
        assertEquals("T", row(again, 1).findViewById(R.id.image_button_download).getTag());
        assertEquals(1, downloads("user/knowledgeBank", "1", "knowledgebank", "102"));
    }

    @Test
    public void fileMarkedDownloadedButGoneGoesBackToDownload() throws Exception {
        signIn("5");
        grantStorage();
        ListView first = openList(R.id.homeCataloguesButton, UploadCatalogueActivity.class, R.id.uploadCatalogueListview);
        row(first, 0).findViewById(R.id.image_button_download).performClick();
        File file = new File(DOWNLOAD, "kapoor-foods-catalogue.pdf");
        waitUntil(() -> file.length() > 0
                && ((Activity) first.getContext()).findViewById(R.id.ProgressbarUploadCatalogue).getVisibility() == View.GONE);
        // The file is removed while the saved flag still says downloaded.
        file.delete();

        ListView again = openList(R.id.homeCataloguesButton, UploadCatalogueActivity.class, R.id.uploadCatalogueListview);
        View row = row(again, 0);
        // With the file gone, a row tap sets the tag back to "F", shows the toast and starts
        // nothing.
        row.findViewById(R.id.ll_priceList).performClick();
        assertEquals("F", row.findViewById(R.id.image_button_download).getTag());
        assertEquals("File is not present on SD Card!! Try downloading it by clicking on the download icon.",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((Activity) again.getContext()).getNextStartedActivity());
    }

    @Test
    public void storagePermissionRefusedOnlyAsksForIt() throws Exception {
        signIn("1");
        // No grantStorage in this test, so the tap can only ask for the permission.
        ListView list = openList(R.id.homeKnowledgeBankButton, DataDownloadActivity.class, R.id.dataDownloadListview);
        row(list, 0).findViewById(R.id.image_button_download).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf((Activity) list.getContext()).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("[Visitor guide|Halls, timings and services of the convention.|F, Market report||F]", rows(list).toString());

        // The same test goes on as exhibitor 5 to check the catalogue screen too.
        signIn("5");
        ListView catalogues = openList(R.id.homeCataloguesButton, UploadCatalogueActivity.class, R.id.uploadCatalogueListview);
        row(catalogues, 0).findViewById(R.id.image_button_download).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf((Activity) catalogues.getContext()).getLastRequestedPermission().requestedPermissions[0]);
        // Zero counts and no file show that neither refused tap reached the server or wrote
        // anything.
        assertEquals(0, downloads("user/knowledgeBank", "1", "knowledgebank", "101"));
        assertEquals(0, downloads("user/myCatalogues", "5", "catalogues", "201"));
        assertFalse(new File(DOWNLOAD, "visitor-guide.pdf").exists());
    }

    @Test
    public void noCataloguesShowsNoData() throws Exception {
        signIn("1");
        UploadCatalogueActivity screen = openFromHome(R.id.homeCataloguesButton, UploadCatalogueActivity.class);
        waitUntil(() -> screen.findViewById(R.id.nodataUploadCatalogue).getVisibility() == View.VISIBLE);
    }

    @Test
    public void expiredSessionOnDownloadReturnsToLogin() throws Exception {
        signIn("1");
        grantStorage();
        ListView list = openList(R.id.homeKnowledgeBankButton, DataDownloadActivity.class, R.id.dataDownloadListview);
        // From here the server answers user 1's download as logged out; the screen must finish and
        // lead to the sign-out target.
        server.loggedOut.add("1");
        Activity screen = (Activity) list.getContext();
        row(list, 0).findViewById(R.id.image_button_download).performClick();
        waitUntil(screen::isFinishing);
        assertSignedOut(shadowOf(screen).getNextStartedActivity());

        // The catalogue screen gets the same check with exhibitor 5's own session.
        signIn("5");
        ListView catalogues = openList(R.id.homeCataloguesButton, UploadCatalogueActivity.class, R.id.uploadCatalogueListview);
        server.loggedOut.add("5");
        Activity catalogueScreen = (Activity) catalogues.getContext();
        row(catalogues, 0).findViewById(R.id.image_button_download).performClick();
        waitUntil(catalogueScreen::isFinishing);
        assertSignedOut(shadowOf(catalogueScreen).getNextStartedActivity());
    }

    @Test
    public void downloadCutShortLeavesNoFileAndTheRowOffersItAgain() throws Exception {
        grantStorage();
        // Both listings are set up before either screen opens, because bothLists opens the two
        // screens one after the other.
        cutShort("user/knowledgeBank", new JSONObject().put("currentuser", "1"), "knowledgebank");
        cutShort("user/myCatalogues", new JSONObject().put("currentuser", "5"), "catalogues");
        List<ListView> lists = bothLists();
        for (ListView list : lists) {
            Activity screen = (Activity) list.getContext();
            View row = row(list, 0);
            row.findViewById(R.id.image_button_download).performClick();
            // Only the progress bar is awaited, since no file is expected to remain.
            waitUntil(() -> screen.findViewById(progressId(screen)).getVisibility() == View.GONE);
            // A failed download must leave the row offering the download again, exactly as when
            // the file was deleted.
            row.findViewById(R.id.ll_priceList).performClick();
            assertEquals("F", row.findViewById(R.id.image_button_download).getTag());
            assertEquals("File is not present on SD Card!! Try downloading it by clicking on the download icon.",
                    ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
        // An empty DOWNLOAD directory shows that neither cut-short download left a partial file.
        assertEquals("[]", Arrays.toString(DOWNLOAD.list()));
    }

    @Test
    public void downloadedArchivesOpenAsArchivesThatTheViewerMayRead() throws Exception {
        grantStorage();
        // The archives are written straight into DOWNLOAD and are never fetched; archive() below
        // makes the app hold them as downloaded.
        Files.write(new File(DOWNLOAD, "visitor-guide.zip").toPath(), new byte[]{'P', 'K', 3, 4});
        Files.write(new File(DOWNLOAD, "kapoor-foods-catalogue.rar").toPath(), new byte[]{'R', 'a', 'r', '!'});
        archive("user/knowledgeBank", new JSONObject().put("currentuser", "1"), "knowledgebank", "visitor-guide.zip");
        archive("user/myCatalogues", new JSONObject().put("currentuser", "5"), "catalogues", "kapoor-foods-catalogue.rar");
        List<ListView> lists = bothLists();
        for (ListView list : lists) {
            Activity screen = (Activity) list.getContext();
            // The first list is the knowledge bank with the zip and the second is the catalogues
            // with the rar, as bothLists returns them.
            String type = list == lists.get(0) ? "application/zip" : "application/x-rar-compressed";
            // Downloaded before: the icon and the row both open it.
            row(list, 0).findViewById(R.id.image_button_download).performClick();
            row(list, 0).findViewById(R.id.ll_priceList).performClick();
            // Each of the two taps started one viewer activity. Each must be a VIEW with the
            // archive's type and grant read access to the file's URI.
            for (int tap = 0; tap < 2; tap++) {
                Intent viewer = shadowOf(screen).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, viewer.getAction());
                assertEquals(type, viewer.getType());
                assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            }
        }
    }

    /** The knowledge bank of delegate 1, then the catalogues of exhibitor 5. */
    private List<ListView> bothLists() throws Exception {
        // Delegate 1 opens the knowledge bank first, then exhibitor 5 signs in; the first screen
        // is kept and still used afterwards.
        signIn("1");
        ListView knowledge = openList(R.id.homeKnowledgeBankButton, DataDownloadActivity.class, R.id.dataDownloadListview);
        signIn("5");
        return Arrays.asList(knowledge, openList(R.id.homeCataloguesButton, UploadCatalogueActivity.class, R.id.uploadCatalogueListview));
    }

    /** The server lists its first file under this name, and the app holds it as downloaded. */
    private void archive(String path, JSONObject body, String listKey, String filename) throws Exception {
        // The real listing is fetched, its first file is renamed, and the path is routed to answer
        // with that changed object from now on.
        JSONObject success = post(path, body).getJSONObject("success");
        JSONObject file = success.getJSONArray(listKey).getJSONObject(0).put("filename", filename);
        server.route(path, request -> success);
        // The saved entry has the listed file's id and the new name and is flagged downloaded, so
        // the screen treats the archive as already present.
        DataModel kept = new DataModel();
        kept.setId(file.getString("id"));
        kept.setFilename(filename);
        kept.setDload(true);
        ArrayList<DataModel> list = new ArrayList<>(Collections.singletonList(kept));
        // The "catalogues" key goes to the upload list; any other key goes to the knowledge bank's
        // favourite list.
        if (listKey.equals("catalogues")) {
            sessionManager.putUploadList(list);
        } else {
            sessionManager.putFavrioteDataModellist(list);
        }
    }
}
