/*
 * Checks that FileSelectTable's rows follow setListData, given an array or a list, and that a
 * selection is dropped when its row is gone: with row 2 of three selected, setting one file leaves
 * nothing selected.
 */
package de.dalrefen.ecard.client.gui.view.component.table;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FileSelectTableTest {

	private static final File A = new File("a.txt");
	private static final File B = new File("b.txt");
	private static final File C = new File("c.txt");

	/** New files replace the rows, and a selection of a row that is gone is dropped. */
	@Test
	void newFilesReplaceTheRowsAndTheirSelection() {
		FileSelectTable table = new FileSelectTable(new ArrayList<>(List.of(A, B, C)));
		table.setRowSelectionInterval(2, 2);
		table.setListData(new File[] { A });
		assertEquals(List.of(A), table.getFiles());
		assertEquals(1, table.getRowCount());
		assertArrayEquals(new Object[0], table.getSelectedValues());

		// The list overload behaves like the array one: two files give two rows.
		table.setListData(List.of(B, C));
		assertEquals(List.of(B, C), table.getFiles());
		assertEquals(2, table.getRowCount());
	}
}
