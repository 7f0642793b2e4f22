/*
 * Builds PropertyModel objects from the seed file, using the same Gson adapters as the app, and
 * checks how media, sections, headers and listing details read back. The last test points a Server
 * at a port where nothing listens and checks that the failure callback reports 0.
 */
package com.dorvaza.dorvaza.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Time;

import com.dorvaza.dorvaza.AppTestSupport;
import com.dorvaza.dorvaza.Broadcast;
import com.dorvaza.dorvaza.IndexPath;
import com.dorvaza.dorvaza.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.Reader;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PropertyModelTest
{
    /**
     * A seed record read with the same adapters as Server.
     */
    static PropertyModel Seed(String id) throws Exception
    {
        // The clock is set first because which open homes are offered depends on the current time.
        AppTestSupport.ClockAtNow();
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Time.class, new TimeSerializer())
                .registerTypeAdapter(Number.class, new NumberSerializer())
                .create();
        try (Reader reader = new FileReader("stubs/listing-seed.json"))
        {
            JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
            // The seed keeps its records under targets, keyed by ID as a string.
            return new PropertyModel(gson.fromJson(seed.getAsJsonObject("targets").get(id), PropertyData.class), "dorvaza", "");
        }
    }

    @Test
    public void IndexPathsRunThroughImagesThenVideosThenFloorplans() throws Exception
    {
        PropertyModel model = Seed("1");
        // Seed 1 has three images, one video and two floorplans. Contiguous indices 0 to 2 are the
        // images, 3 is the video, 4 and 5 are the floorplans, and 6 is past the end.
        IndexPath video = model.getIndexPathFromContiguousIndex(3);
        assertEquals(PropertyModel.MediaSection_Videos, video.section);
        assertEquals(0, video.row);
        IndexPath floorplan = model.getIndexPathFromContiguousIndex(5);
        assertEquals(PropertyModel.MediaSection_Floorplans, floorplan.section);
        assertEquals(1, floorplan.row);
        assertEquals(5, model.getContiguousIndexFromIndexPath(floorplan));
        assertNull(model.getMediaForContiguousIndex(6));
        assertEquals("3 Images", model.headerTitleForSection(PropertyModel.MediaSection_Images));
        // The header is singular for one item and plural otherwise, including zero, as the next
        // test shows.
        assertEquals("1 Video", model.headerTitleForSection(PropertyModel.MediaSection_Videos));
    }

    @Test
    public void AnEmptySectionIsRefused() throws Exception
    {
        PropertyModel model = Seed("2");
        // Held in an array so the anonymous receiver can change it.
        final int[] refused = {0};
        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                refused[0]++;
            }
        };
        Broadcast.Register(receiver, R.string.RVRPropertyMediaModelInvalidSection);
        model.setCurrentSection(PropertyModel.MediaSection_Videos);
        // The broadcast is delivered on the main looper, so it is counted only after idle and
        // before the receiver is removed.
        shadowOf(Looper.getMainLooper()).idle();
        Broadcast.Unregister(receiver);
        // Seed 2 has no videos, so the section stays on images and exactly one refusal is sent.
        assertEquals(PropertyModel.MediaSection_Images, model.getCurrentSection());
        assertEquals(1, refused[0]);
        assertEquals("0 Videos", model.headerTitleForSection(PropertyModel.MediaSection_Videos));
    }

    @Test
    public void SeedRecordsReadAsTheDetailsShowThem() throws Exception
    {
        PropertyModel model = Seed("1");
        // Only the open home still to come is offered.
        assertEquals(1, model.getOpenhomes().size());
        assertTrue(model.getOpenhomes().get(0).getSummary().endsWith(" on Friday  1st February 2036"));
        assertEquals(Integer.valueOf(4), model.getBedrooms());
        assertEquals("2", model.getGarages());
        assertEquals("Land Approx: 2.00 Acres", model.getLotSize());
        assertEquals(2036, model.getAuctionDate().year);
        assertEquals("Alex Lister", model.getAgents().get(1).getName());

        PropertyData exactlyAnAcre = new PropertyData();
        // 4046.8564 m² is one acre. At exactly that size the text still uses square metres, while
        // the seed's larger lot reads in acres.
        exactlyAnAcre.setLotSize(4046.8564);
        assertEquals("Land Approx: 4046.8564m\u00b2", exactlyAnAcre.getFormattedLotSize());
        assertNull(new NumberSerializer().deserialize(JsonParser.parseString("\"n/a\""), Number.class, null));

        // A listing with no open homes has none still to come; an open2view thumbnail reads back.
        assertTrue(new PropertyData().getValidOpenhomes().isEmpty());
        // Both thumbnail fields are present, so the assertion shows that getO2vThumbnailURL reads
        // thumb, not url_thumb.
        RVRMedia media = new Gson().fromJson("{\"thumb\": \"o2v.jpg\", \"url_thumb\": \"t.jpg\"}", RVRMedia.class);
        assertEquals("o2v.jpg", media.getO2vThumbnailURL());
    }

    @Test
    public void ARequestWithNoResponseReportsStatusZero() throws Exception
    {
        int port;
        // Port 0 lets the system pick a free port. Closing the socket at once leaves nothing
        // listening there.
        try (ServerSocket closed = new ServerSocket(0))
        {
            port = closed.getLocalPort();
        }
        String listingServer = System.getProperty("listing.server");
        System.setProperty("listing.server", "http://127.0.0.1:" + port);
        // The address is read when the Server is made, so the property is restored right after
        // construction and later tests stay pointed at the listing server.
        Server server = new Server("dorvaza", null, "targets/%d.json");
        if (listingServer != null) System.setProperty("listing.server", listingServer);
        else System.clearProperty("listing.server");
        // Null until a callback runs. Success would store -1, so only the failure callback can
        // make the assertion pass with 0.
        final Integer[] status = {null};
        server.requestPropertyData(1, data -> status[0] = -1, code -> status[0] = code);
        // Nothing answers, so the request ends at its thirty second timeout.
        AppTestSupport.WaitFor("the failure", 40000, () -> status[0] != null);
        assertEquals(Integer.valueOf(0), status[0]);
    }
}
