/*
 * Checks that starting the program shows the choice panel and the table, creates the summary,
 * offers the "homogénéité" radio button, and closes no modal dialog along the way.
 */
package Interface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

class DemarrageTest {

    @Test
    void leDemarrageAfficheLaFenetreSansErreur() throws Exception {
        Affichage a = Fenetre.demarrer();
        assertTrue(a.getChoixTest().isShowing());
        assertTrue(a.getJPTable().isShowing());
        assertNotNull(a.getResume());
        assertNotNull(Fenetre.chercher(a, JRadioButton.class, b -> b.getText().equals("homogénéité")));
        assertEquals("[]", Fenetre.vider().toString());
    }
}
