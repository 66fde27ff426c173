/*
 * Checks that the help button opens one help viewer and that a second click shows that same viewer
 * again instead of opening another. aidesAffichees collects the JHelp found under every showing
 * window, so comparing its result before and after the second click reveals any duplicate.
 */
package Interface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.help.JHelp;
import javax.swing.JButton;

import org.junit.jupiter.api.Test;

class AideTest {

    private static List<JHelp> aidesAffichees() {
        List<JHelp> l = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            JHelp aide = w.isShowing() ? Fenetre.chercher(w, JHelp.class, h -> true) : null;
            if (aide != null) {
                l.add(aide);
            }
        }
        return l;
    }

    @Test
    void leBoutonAideOuvreLAideEtLaRemontreSansLaDoubler() throws Exception {
        Affichage a = Fenetre.demarrer();
        JButton aide = Fenetre.chercher(a, JButton.class, b -> b.getToolTipText() != null && b.getToolTipText().contains("ouvrir l'aide"));
        Fenetre.edt(aide::doClick);
        // The empty task runs after the events queued by the click, so the help window is already
        // up when the windows are scanned.
        Fenetre.edt(() -> { });
        List<JHelp> aides = aidesAffichees();
        assertEquals(1, aides.size());
        assertEquals("Aide de TestHyp", aides.get(0).getModel().getHelpSet().getTitle());
        assertNotNull(aides.get(0).getModel().getCurrentURL());
        Fenetre.edt(aide::doClick);
        assertEquals(aides, aidesAffichees());
        assertEquals("[]", Fenetre.vider().toString());
    }
}
