/*
 * Drops workbooks and other files on the table through its DropTarget. It then checks the table,
 * the sheet list, the window title, the refusal dialogs, and undo and redo after "rogner".
 * Fenetre.deposer returns the value passed to dropComplete, so TRUE means the file loaded and
 * FALSE means it was refused.
 */
package Interface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Only the test annotated Order(1) is placed first, and the others run after it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DepotTest {

    /**
     * Nine rows of three columns, where row j holds j+1, j+2 and j+3.
     */
    private static final String[][] HUIT_LIGNES = {
        {"1", "2", "3"}, {"2", "3", "4"}, {"3", "4", "5"}, {"4", "5", "6"},
        {"5", "6", "7"}, {"6", "7", "8"}, {"7", "8", "9"}, {"8", "9", "10"}, {"9", "10", "11"}};

    @Test
    void unClasseurDeposeAfficheSaPremiereFeuilleEtLaListeDesFeuilles() throws Exception {
        Affichage a = Fenetre.demarrer();
        // Two sheets: two rows by two columns, then three rows by one column.
        File f = Fenetre.classeur(new String[][] {{"1.5", "2"}, {"3", "4"}}, new String[][] {{"a"}, {"b"}, {"c"}});
        assertEquals(Boolean.TRUE, Fenetre.deposer(a, f));
        JTable t = Fenetre.table(a);
        assertEquals("1.5", t.getValueAt(0, 0));
        assertEquals(2, t.getRowCount());
        // The sheet list is recognised by its first item "feuille1", the name Fenetre.classeur
        // gives the first sheet.
        JComboBox<?> feuilles = Fenetre.chercher(a, JComboBox.class, c -> "feuille1".equals(c.getItemAt(0)));
        assertEquals(2, feuilles.getItemCount());
        // Choosing the second sheet replaces the table content with that sheet's three rows.
        Fenetre.edt(() -> feuilles.setSelectedIndex(1));
        assertEquals(3, t.getRowCount());
        assertEquals("a", t.getValueAt(0, 0));
        assertTrue(a.getTitle().endsWith(f.getAbsolutePath()));
        assertEquals("[]", Fenetre.vider().toString());
    }

    @Test
    void unXlsxEstRefuseAvecLeDialogueDuFormat() throws Exception {
        Affichage a = Fenetre.demarrer();
        File f = new File(Files.createTempDirectory("essai").toFile(), "donnees.xlsx");
        Files.writeString(f.toPath(), "pas lu");
        // The .xlsx is refused, and the only dialog closed is the one asking for the .xls format.
        assertEquals(Boolean.FALSE, Fenetre.deposer(a, f));
        assertEquals("[format .xls demandé]", Fenetre.vider().toString());
    }

    @Test
    @Order(1) // premier dépôt : aucun classeur n'est encore chargé
    void unFichierQuiNEstPasUnClasseurDonneUnMessageSansException() throws Exception {
        Affichage a = Fenetre.demarrer();
        File f = new File(Files.createTempDirectory("essai").toFile(), "texte.xls");
        Files.writeString(f.toPath(), "ceci n'est pas un classeur");
        assertEquals(Boolean.FALSE, Fenetre.deposer(a, f));
        List<String> messages = Fenetre.vider();
        // Only the count is checked: exactly one message, whatever its text.
        assertEquals(1, messages.size());
    }

    @Test
    void rognerPuisAnnulerRetablirEtAnnulerDeNouveau() throws Exception {
        Affichage a = Fenetre.demarrer();
        Fenetre.deposer(a, Fenetre.classeur(HUIT_LIGNES));
        JTable t = Fenetre.table(a);
        // The undo and redo buttons are found by their tooltip text.
        JButton annuler = Fenetre.chercher(a, JButton.class, b -> "undo".equals(Fenetre.texteBulle(b)));
        JButton retablir = Fenetre.chercher(a, JButton.class, b -> "redo".equals(Fenetre.texteBulle(b)));
        // Keeps columns 1 and 2 and rows 0 to 7, giving 2 columns by 8 rows, so the new top-left
        // cell is the old "2".
        Fenetre.rogner(a, 1, 2, 0, 7);
        assertEquals(2, t.getColumnCount());
        assertEquals(8, t.getRowCount());
        assertEquals("2", t.getValueAt(0, 0));
        assertTrue(annuler.isEnabled());
        assertFalse(retablir.isEnabled());
        // Undo restores the three columns and enables redo.
        Fenetre.edt(annuler::doClick);
        assertEquals(3, t.getColumnCount());
        assertTrue(retablir.isEnabled());
        Fenetre.edt(retablir::doClick);
        assertEquals(2, t.getColumnCount());
        assertEquals(8, t.getRowCount());
        assertTrue(annuler.isEnabled());
        assertFalse(retablir.isEnabled());
        // Undo after redo returns to the nine-row table loaded by the drop.
        Fenetre.edt(annuler::doClick);
        assertEquals(9, t.getRowCount());
        assertNotNull(t.getModel());
        assertEquals("[]", Fenetre.vider().toString());
    }
}
