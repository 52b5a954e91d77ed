package com.pellevex.decimator.view.menu.saveopen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import static com.pellevex.decimator.WindowFixture.await;
import static com.pellevex.decimator.WindowFixture.onEdt;
import static com.pellevex.decimator.view.menu.MenuUserClicks.all;

import com.pellevex.decimator.DecimatorMvcCreator;
import com.pellevex.decimator.WindowFixture;
import com.pellevex.decimator.cardstandin.CardStandIn;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.screen.ScreenPanel;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Save / Open: the screen to PNG, and a project saved from the window that {@code profile=} on
 * the command line opens at start (the save/open round trip itself is ProjectRoundTripTest's).
 */
@Timeout(60)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class SaveOpenMenuTest {

    @TempDir
    Path _dir;

    private WindowFixture _window;

    @BeforeAll
    void start() throws Exception {
        _window = new WindowFixture().start();
        await(() -> _window.model().getTraceModel().getActiveTraceModel().getTrace());
        onEdt(() -> {
            _window.panel().displayMenu(SaveOpenMenuListBuilder.SAVE_OPEN_BUTTON);
            return null;
        });
    }

    @AfterAll
    void stop() throws Exception {
        _window.close();
    }

    @Test
    void saveScreenToPng() throws Exception {
        chooseFile(SaveOpenMenuListBuilder.SAVE_SCREEN_TO_PNG, _dir.resolve("screen").toFile());
        // The filter adds the extension; the worker writes the screen's image.
        File png = _dir.resolve("screen.png").toFile();
        BufferedImage image = await(() -> {
            try {
                return ImageIO.read(png);
            } catch (IOException e) {
                return null; // not written yet, or not all of it
            }
        });
        ScreenPanel screen = _window.panel().getScreenPanel();
        assertEquals(screen.getWidth(), image.getWidth());
        assertEquals(screen.getHeight(), image.getHeight());
    }

    @Test
    void projectSavedFromTheMenuOpensAtStartWithProfile() throws Exception {
        onEdt(() -> {
            List<Setting> settings = new ArrayList<Setting>(Arrays.asList(new CenterFrequency(1210, FrequencyUnit.MHZ)));
            _window.controller().setSettings(settings, _window.model().getDesiredSettings(), _window.creator.getSessionId());
            _window.model().getDesiredSettings().setSettings(settings, true);
            _window.model().getStateModel().save(1, new Settings(_window.model().getDesiredSettings()));
            _window.model().getStateModel().saveName(1, "Uplink");
            return null;
        });
        File project = _dir.resolve("project.xml").toFile();
        chooseFile(SaveOpenMenuListBuilder.SAVE_PROJECT, project);
        await(() -> project.length() > 0 ? Boolean.TRUE : null);

        // DecimatorApp "IpAddress=127.0.0.1&Port=N&profile=FILE" on another card.
        try (CardStandIn card = new CardStandIn(0)) {
            card.start();
            DecimatorMvcCreator creator = new DecimatorMvcCreator();
            try {
                creator.init("http://127.0.0.1/index.html?IpAddress=127.0.0.1&Port=" + card.getPort() + "&profile="
                        + project.getAbsolutePath(), card.getPort());
                Settings actual = creator.getDecimatorModel().getActualSettings();
                await(() -> Math.abs(((CenterFrequency) actual.getSetting(SettingKey.CENTER_FREQUENCY)).getValueHz()
                        - 1210e6) < 1 ? Boolean.TRUE : null);
                assertEquals("Uplink", creator.getDecimatorModel().getStateModel().getStateName(1));
            } finally {
                creator.destroy();
            }
        }
    }

    /** Clicks the menu item, whose file chooser opens modally, and picks the file in it. */
    private void chooseFile(MenuKey key, File file) throws Exception {
        SwingUtilities.invokeLater(() -> _window.panel().getMenuModel().getMenuItemButton(key).doClick());
        JFileChooser chooser = await(() -> onEdt(() -> {
            for (Window window : Window.getWindows()) {
                List<JFileChooser> choosers = all(window, JFileChooser.class);
                if (window.isShowing() && !choosers.isEmpty()) {
                    return choosers.get(0);
                }
            }
            return null;
        }));
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
    }

}
