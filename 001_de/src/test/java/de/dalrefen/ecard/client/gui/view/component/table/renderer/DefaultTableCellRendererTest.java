/*
 * Calls getTableCellRendererComponent on three renderers and reads back the text, icon and tooltip
 * left on the renderer. SubsequentProcessRenderer shows the program path with an icon in column 0
 * and the parameters in column 1. KeyProviderCellRenderer joins display name and usage name.
 * StringTableCellRenderer shortens a long string to the column width and puts the full string into
 * the tooltip, unless a subclass has already set one.
 */
package de.dalrefen.ecard.client.gui.view.component.table.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.ecard.client.model.SubsequentProcess;
import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultTableCellRendererTest {

	@Test
	void subclassTextAndIconAreKept(@TempDir Path dir) throws Exception {
		// Created on disk so the path given to the process names a real file.
		File program = Files.createFile(dir.resolve("tool.sh")).toFile();
		// The same value is rendered for both columns; which of its parts is shown depends on the
		// column index.
		SubsequentProcess process = new SubsequentProcess(program.getPath(), "-v", "COUNTER_1");
		JTable table = new JTable(1, 2);
		SubsequentProcessRenderer renderer = new SubsequentProcessRenderer();

		renderer.getTableCellRendererComponent(table, process, false, false, 0, 0);
		assertEquals(program.getPath(), renderer.getText());
		assertNotNull(renderer.getIcon());

		renderer.getTableCellRendererComponent(table, process, false, false, 0, 1);
		assertEquals("-v", renderer.getText());
	}

	@Test
	void keyProviderShownByDisplayName() {
		// A dynamic proxy answers the three getters the renderer is expected to use and returns
		// null for every other method.
		KeyProvider keyProvider = (KeyProvider) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { KeyProvider.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getSelectedAlias":
						return "a1";
					case "getDisplayName":
						return "Erika Muster";
					case "getUsageName":
						return "Signatur";
					default:
						return null;
					}
				});
		KeyProviderCellRenderer renderer = new KeyProviderCellRenderer();
		renderer.getTableCellRendererComponent(new JTable(1, 1), keyProvider, false, false, 0, 0);
		// Shown as display name, a space, then the usage name in parentheses; the alias a1 does
		// not appear.
		assertEquals("Erika Muster (Signatur)", renderer.getText());
	}

	@Test
	void stringCutToColumnWithFullTooltipUnlessSubclassSetOne() {
		String text = "C:/Dokumente/Verträge/2024/ein/sehr/langer/Pfad/zur/Datei.pdf";
		JTable table = new JTable(1, 1);
		// At 120 pixels the long path cannot fit, so the renderer shortens it and marks the cut
		// with " .. ".
		table.getColumnModel().getColumn(0).setWidth(120);
		StringTableCellRenderer renderer = new StringTableCellRenderer();

		renderer.getTableCellRendererComponent(table, text, false, false, 0, 0);
		assertTrue(renderer.getText().contains(" .. ") && renderer.getText().length() < text.length(), renderer.getText());
		// Tags are stripped first, since the tooltip text may be HTML, before looking for the file
		// name.
		assertTrue(renderer.getToolTipText().replaceAll("<[^>]*>", "").contains("Datei.pdf"));

		StringTableCellRenderer status = new StringTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public java.awt.Component getTableCellRendererComponent(JTable t, Object v, boolean s, boolean f, int r, int c) {
				// Set before super runs, so the superclass has to keep a tooltip that is already
				// there.
				setToolTipText("Fehlerdetails");
				return super.getTableCellRendererComponent(t, v, s, f, r, c);
			}
		};
		status.getTableCellRendererComponent(table, "ERROR", false, false, 0, 0);
		// A short value fits the column and is shown whole.
		assertEquals("ERROR", status.getText());
		assertEquals("Fehlerdetails", status.getToolTipText());
	}
}
