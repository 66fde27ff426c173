/*
 * Round-trips the user settings: a window is sized and its test choice set on the Swing thread,
 * then the settings are saved. The singleton is then dropped and read again, and a new Affichage
 * built from the reloaded CasGlobal must take the saved size and select the quantitative button.
 */
package Interface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Moteur.CasGlobal;
import Moteur.Settings;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

class ReglagesTest {

    @Test
    void lesReglagesEnregistresSontRelusAuDemarrageSuivant() throws Exception {
        Affichage a = Fenetre.demarrer();
        Fenetre.edt(() -> {
            a.setSize(1100, 900);
            a.getChoixTest().setTestType(CasGlobal.TestType.homogeneite);
            a.getChoixTest().setVarType(CasGlobal.VarType.quantitatif);
            a.getChoixTest().setEchDep(true);
            a.getChoixTest().setjsEch(2);
            a.getChoixTest().updateAffichage();
            Settings.getInstance().saveDimensionAffichage(a);
        });
        // The singleton is cleared so that the asserts below work on a Settings obtained afresh
        // from getInstance.
        Settings.setInstance(null);
        Settings relu = Settings.getInstance();
        assertEquals(new Dimension(1100, 900), relu.getDimensionAffichage());
        CasGlobal cas = relu.getCasGlobal();
        assertEquals(CasGlobal.TestType.homogeneite, cas.getTestType());
        assertEquals(CasGlobal.VarType.quantitatif, cas.getVarType());
        assertTrue(cas.isIndependant());
        // A one-element array carries the new window out of the lambda, which cannot assign a
        // local variable.
        Affichage[] b = new Affichage[1];
        Fenetre.edt(() -> b[0] = new Affichage(new JDialog(), cas));
        assertEquals(new Dimension(1100, 900), b[0].getSize());
        assertTrue(Fenetre.chercher(b[0], JRadioButton.class, r -> r.getText().equals("quantitative")).isSelected());
        assertEquals("[]", Fenetre.vider().toString());
    }
}
