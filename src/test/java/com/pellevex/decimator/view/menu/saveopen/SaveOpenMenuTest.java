/*
 * Drives the Save/Open menu of the shared test window. One test saves the screen, waits until the
 * PNG can be read and compares its size with the screen panel. The other sets a centre frequency
 * and a named state, then saves a project through the menu. It then starts a second
 * DecimatorMvcCreator on another CardStandIn, whose start URL names that file with profile=. The
 * menu is opened once before all tests, and each test uses it as it is left.
 */
package com.pellevex.decimator.view.menu.saveopen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import static com.pellevex.decimator.WindowFixture.await;
import static com.pellevex.decimator.WindowFixture.onEdt;
import static com.pellevex.decimator.view.menu.MenuUserClicks.chooseFile;
import static com.pellevex.decimator.view.menu.MenuUserClicks.displayMenu;

import com.pellevex.decimator.AbstractWindowTest;
import com.pellevex.decimator.DecimatorMvcCreator;
import com.pellevex.decimator.cardstandin.CardStandIn;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.view.screen.ScreenPanel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Save / Open: the screen to PNG, and a project saved from the window that {@code profile=} on
 * the command line opens at start (the save/open round trip itself is ProjectRoundTripTest's).
 */
@Timeout(60)
class SaveOpenMenuTest extends AbstractWindowTest {

    /**
     * JUnit gives each test method a new temporary folder for the files the menu writes.
     */
    @TempDir
    Path _dir;

    @BeforeAll
    void start() throws Exception {
        // Opened once for the class; both tests click their items in this menu.
        displayMenu(_window, SaveOpenMenuListBuilder.SAVE_OPEN_BUTTON);
    }

    @Test
    void saveScreenToPng() throws Exception {
        chooseFile(_window, SaveOpenMenuListBuilder.SAVE_SCREEN_TO_PNG, _dir.resolve("screen").toFile());
        // The filter adds the extension; the worker writes the screen's image.
        File png = _dir.resolve("screen.png").toFile();
        // await retries until an image comes back; ImageIO.read also returns null when it finds no
        // reader for the bytes, which keeps the wait going.
        BufferedImage image = await(() -> {
            try {
                return ImageIO.read(png);
            } catch (IOException e) {
                return null; // not written yet, or not all of it
            }
        });
        ScreenPanel screen = _window.panel().getScreenPanel();
        // The image must have the panel's exact width and height.
        assertEquals(screen.getWidth(), image.getWidth());
        assertEquals(screen.getHeight(), image.getHeight());
    }

    @Test
    void projectSavedFromTheMenuOpensAtStartWithProfile() throws Exception {
        // The same list goes to the controller, which sends it to the card, and into the desired
        // settings, so the saved project holds 1210 MHz.
        onEdt(() -> {
            List<Setting> settings = new ArrayList<Setting>(Arrays.asList(new CenterFrequency(1210, FrequencyUnit.MHZ)));
            _window.controller().setSettings(settings, _window.model().getDesiredSettings(), _window.creator.getSessionId());
            _window.model().getDesiredSettings().setSettings(settings, true);
            // State slot 1 gets a copy of the desired settings named Uplink, which the new
            // instance must show after start.
            _window.model().getStateModel().save(1, new Settings(_window.model().getDesiredSettings()));
            _window.model().getStateModel().saveName(1, "Uplink");
            return null;
        });
        File project = _dir.resolve("project.xml").toFile();
        chooseFile(_window, SaveOpenMenuListBuilder.SAVE_PROJECT, project);
        // chooseFile can return before the save is done, so the test waits until the file holds
        // any bytes.
        await(() -> project.length() > 0 ? Boolean.TRUE : null);

        // DecimatorApp "IpAddress=127.0.0.1&Port=N&profile=FILE" on another card.
        try (CardStandIn card = new CardStandIn(0)) {
            card.start();
            DecimatorMvcCreator creator = new DecimatorMvcCreator();
            try {
                // The card's port goes both into the query and into the second argument; profile
                // carries the project's absolute path.
                creator.init("http://127.0.0.1/index.html?IpAddress=127.0.0.1&Port=" + card.getPort() + "&profile="
                        + project.getAbsolutePath(), card.getPort());
                Settings actual = creator.getDecimatorModel().getActualSettings();
                // The centre from the project must reach the new card's actual settings, within 1
                // Hz of 1210 MHz.
                await(() -> Math.abs(((CenterFrequency) actual.getSetting(SettingKey.CENTER_FREQUENCY)).getValueHz()
                        - 1210e6) < 1 ? Boolean.TRUE : null);
                assertEquals("Uplink", creator.getDecimatorModel().getStateModel().getStateName(1));
            } finally {
                // destroy runs in finally so a failed wait does not leave the second instance
                // running when the card closes.
                creator.destroy();
            }
        }
    }

}
