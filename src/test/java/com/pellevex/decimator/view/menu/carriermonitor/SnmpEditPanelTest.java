/*
 * Checks that the SNMP panel's "Show MIB" button writes the MIB resource packaged beside the panel
 * class to the file picked in the save dialog. The panel is built on the event thread. The click
 * is queued there without waiting, so the test thread stays free to answer the dialog. An empty
 * invokeAndWait then lets the write finish before the file is compared line by line with the
 * resource.
 */
package com.pellevex.decimator.view.menu.carriermonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.pellevex.decimator.view.menu.MenuUserClicks.button;
import static com.pellevex.decimator.view.menu.MenuUserClicks.chooseFile;

import com.pellevex.decimator.model.DecimatorModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class SnmpEditPanelTest {

    @Test
    @Timeout(60)
    void showMibSavesTheBundledMibToTheChosenFile(@TempDir Path dir) throws Exception {
        SnmpEditPanel[] panel = new SnmpEditPanel[1];
        // The one-element array lets the event-thread lambda hand the new panel back to the test
        // thread.
        SwingUtilities.invokeAndWait(() -> panel[0] = new SnmpEditPanel("SNMP", null, null, null, new DecimatorModel(null), null));
        AbstractButton showMib = button(panel[0], "Show MIB");
        // invokeLater rather than invokeAndWait: the click opens the save dialog, and waiting for
        // it here would keep the test thread from ever reaching chooseFile.
        SwingUtilities.invokeLater(showMib::doClick);

        File file = dir.resolve("decimator.my").toFile();
        chooseFile(file);
        // The file is written on the event thread once the dialog returns.
        SwingUtilities.invokeAndWait(() -> { });

        try (BufferedReader mib = new BufferedReader(new InputStreamReader(SnmpEditPanel.class.getClassLoader()
                .getResourceAsStream("com/pellevex/decimator/view/menu/carriermonitor/sed_mib_decimator.my")))) {
            List<String> lines = mib.lines().collect(Collectors.toList());
            // Guards against two empty or unreadable results comparing equal: the resource must
            // contain a known trap definition before the file is compared with it.
            assertTrue(String.join("\n", lines).contains("::= { carrierMonitorTrapList 1 }"));
            assertEquals(lines, Files.readAllLines(file.toPath()));
        }
    }
}
