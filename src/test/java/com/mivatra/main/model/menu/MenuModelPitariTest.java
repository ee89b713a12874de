/*
 * Checks, under Robolectric against the local stub server, that loading the menu fetches the
 * experiments once the network is up. The test turns them into the stadium tab's list of five
 * banners and fills the PitariModel's keyed content, including the header picture. The test body
 * starts the server itself, and the shared After method stops it.
 */
package com.mivatra.main.model.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivatra.Device;
import com.mivatra.StubServer;
import com.mivatra.main.model.pitari.PitariModel;

import java.util.concurrent.atomic.AtomicReference;

import localserver.Server;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Pitari fetch as MenuModel runs it for the home and stadium tabs (the tabs themselves are joined elsewhere). */
@RunWith(RobolectricTestRunner.class)
public class MenuModelPitariTest {
    /**
     * Assigned in the test body rather than in a Before method; stop() expects it to be set.
     */
    private Server server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void servedExperimentsBecomeTheStadiumBannersAndTheHeader() throws Exception {
        server = StubServer.start();
        Device.networkUp();
        AtomicReference<MenuData> stadiumEvent = new AtomicReference<>();
        // The cast picks the stadium listener interface for the lambda, and the captured event
        // lets the wait below end.
        MenuModel.getInstance().setListener((MenuModel.StadiumMenuListener) (event, navi) -> stadiumEvent.set(event));
        // The home-tab callback is ignored; only the stadium event is checked.
        MenuModel.getInstance().loadData(json -> { });
        // Loading is asynchronous, so the assertions wait until the stadium event has arrived.
        StubServer.await(() -> stadiumEvent.get() != null);

        assertEquals(5, stadiumEvent.get().menuList.size());
        assertEquals("Stadium 1", stadiumEvent.get().menuList.get(0).page_title);
        assertEquals("http://127.0.0.1:8089/pages/stadium_2.html", stadiumEvent.get().menuList.get(1).page_url);
        assertTrue(PitariModel.getInstance().getContent("pitari_app_header").contains("images/header.png"));
        // An unknown key yields null, not an empty string.
        assertEquals(null, PitariModel.getInstance().getContent("no_such_key"));
        // The request log shows that the experiments call went out as a GET with the organisation
        // id as a query parameter.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /pitari/experiments?") && r.contains("orgId=mivatra")));
    }
}
