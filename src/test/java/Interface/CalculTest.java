/*
 * Runs statistical tests end to end through the window. choisir sets the panel buttons, the sample
 * count and the independence box, then selects the first list entry of the wanted class.
 * conformite fills in the known parameters. calculer writes the data as an .xls, drops it on the
 * table, selects every cell and clicks "rogner", then returns the summary text. Each test checks
 * that the summary names the expected test or one of its outputs. Since demarrer always returns
 * the same window, tests that switch options on switch them off again in a finally block.
 */
package Interface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Moteur.Test.TestAnova1Facteur;
import Moteur.Test.TestChiCarre;
import Moteur.Test.TestFisher;
import Moteur.Test.TestKolmogorovSmirnovConf;
import Moteur.Test.TestPearson;
import Moteur.Test.TestStudent;
import Moteur.Test.TestTauThomson;
import Moteur.Test.TestZProp;

import java.io.File;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.stat.StatUtils;
import org.apache.commons.math3.stat.inference.KolmogorovSmirnovTest;
import org.junit.jupiter.api.Test;

/** Résumés calculés depuis la fenêtre : choix du test, dépôt du classeur, « rogner » */
class CalculTest {

    /**
     * Eight rows, one per observation, with one sample per column.
     */
    private static final String[][] DEUX_GROUPES = {
        {"12.1", "14.3"}, {"11.4", "15.2"}, {"13.2", "13.9"}, {"12.8", "16.1"},
        {"11.9", "15.5"}, {"12.5", "14.8"}, {"13.0", "15.9"}, {"12.2", "14.1"}};

    /** Choix par les boutons du panneau, puis le test de la classe donnée dans la liste */
    static void choisir(Affichage a, Class<?> test, int nbEch, boolean independants, String... boutons) throws Exception {
        ChoixTest ct = a.getChoixTest();
        for (String b : boutons) {
            Fenetre.cliquer(a, b);
        }
        Fenetre.edt(() -> ct.setjsEch(nbEch));
        JCheckBox indep = Fenetre.chercher(ct, JCheckBox.class, c -> c.getText().startsWith("échantillons indépendants"));
        // The box is clicked only when its state differs from the one wanted, so the call works
        // whatever the starting state.
        if (indep.isSelected() != independants) {
            Fenetre.edt(indep::doClick);
        }
        JComboBox<?> tests = Fenetre.listeTests(a);
        Fenetre.edt(() -> {
            for (int i = 0; i < tests.getItemCount(); i++) {
                // The first entry that is an instance of the class is selected. If there is none,
                // the AssertionError is rethrown by edt and fails the test.
                if (test.isInstance(tests.getItemAt(i))) {
                    tests.setSelectedIndex(i);
                    return;
                }
            }
            throw new AssertionError(test + " absent de la liste");
        });
    }

    /** Saisit les valeurs connues du test de conformité (null : champ laissé vide) */
    static void conformite(Affichage a, String param1, String param2) throws Exception {
        Fenetre.edt(() -> {
            Conformite c = a.getChoixTest().conformite;
            // The second field is the first text field under the panel that is not the first one,
            // so both fields follow component-tree order.
            JTextField[] champs = {Fenetre.chercher(c, JTextField.class, t -> true), null};
            champs[1] = Fenetre.chercher(c, JTextField.class, t -> t != champs[0]);
            champs[0].setText(param1 == null ? "" : param1);
            champs[1].setText(param2 == null ? "" : param2);
        });
    }

    static String calculer(Affichage a, String[][] donnees) throws Exception {
        Fenetre.deposer(a, Fenetre.classeur(donnees));
        // Selects columns 0 to width-1 and rows 0 to height-1, which is the whole sheet. For
        // DEUX_GROUPES that means columns 0-1 and rows 0-7.
        String resume = Fenetre.rogner(a, 0, donnees[0].length - 1, 0, donnees.length - 1);
        // An empty list means no modal dialog was closed during the drop or the computation.
        assertEquals("[]", Fenetre.vider().toString());
        // rogner returns null when the summary panel is hidden.
        assertNotNull(resume, "pas de résumé");
        return resume;
    }

    @Test
    void studentSurDeuxEchantillonsIndependants() throws Exception {
        Affichage a = Fenetre.demarrer();
        choisir(a, TestStudent.class, 2, true, "homogénéité", "quantitative");
        String r = calculer(a, DEUX_GROUPES);
        assertTrue(r.startsWith("test de Student"), r);
    }

    @Test
    void studentSurUnEchantillonAvecUneMoyenneConnue() throws Exception {
        Affichage a = Fenetre.demarrer();
        choisir(a, TestStudent.class, 1, false, "homogénéité", "quantitative");
        conformite(a, "12", null);
        String r = calculer(a, new String[][] {{"12.1"}, {"11.4"}, {"13.2"}, {"12.8"}, {"11.9"}, {"12.5"}});
        assertTrue(r.contains("Student"), r);
    }

    @Test
    void fisherSurUnEchantillonAvecUnEcartTypeConnu() throws Exception {
        Affichage a = Fenetre.demarrer();
        choisir(a, TestFisher.class, 1, false, "homogénéité", "quantitative");
        // Both calls leave the first field empty, so only the second field ends up holding 0.5.
        conformite(a, null, "");
        conformite(a, null, "0.5");
        // l'écart-type seul suffit : le bouton suivant s'active à la saisie
        assertTrue(Fenetre.chercher(a.getChoixTest(), JButton.class, b -> b.getText().contains("Masquer")).isEnabled());
        String r = calculer(a, new String[][] {{"12.1"}, {"11.4"}, {"13.2"}, {"12.8"}, {"11.9"}, {"12.5"}});
        assertTrue(r.contains("Fisher"), r);
    }

    @Test
    void conditionDeVarianceDeFisherLimiteeADeuxEchantillons() throws Exception {
        Affichage a = Fenetre.demarrer();
        choisir(a, TestStudent.class, 2, true, "homogénéité", "quantitative");
        // The variance-condition list is the one whose selected item is a CondVar.
        JComboBox<?> variance = Fenetre.chercher(a.getChoixTest(), JComboBox.class, c -> c.getSelectedItem() instanceof Moteur.Test.Test.CondVar);
        Fenetre.edt(() -> variance.setSelectedItem(Moteur.Test.Test.CondVar.fisher));
        // Switches to a one-factor analysis of variance on three samples.
        choisir(a, TestAnova1Facteur.class, 3, true);
        // la liste n'offre plus Fisher : la condition suit ce qu'elle montre
        assertEquals(variance.getSelectedItem(), a.getCasGlobal().condVar);
        // The selected test, at a.testIndex, must carry the same condition as the one the list
        // shows.
        assertEquals(variance.getSelectedItem(), a.getCasGlobal().getTests().get(a.testIndex).getConditionVariances());
    }

    @Test
    void testZSurDeuxProportionsIndependantes() throws Exception {
        Affichage a = Fenetre.demarrer();
        choisir(a, TestZProp.class, 2, true, "homogénéité", "nominale", "binaire ?");
        // Two rows by two columns of counts, with one column per sample.
        String r = calculer(a, new String[][] {{"45", "30"}, {"55", "70"}});
        assertTrue(r.contains("pVal"), r);
    }

    @Test
    void khiDeuxSurUnTableauDeuxParTrois() throws Exception {
        Affichage a = Fenetre.demarrer();
        choisir(a, TestChiCarre.class, 2, true, "homogénéité", "nominale");
        String r = calculer(a, new String[][] {{"20", "30"}, {"25", "15"}, {"10", "20"}});
        assertTrue(r.contains("chi carré"), r);
    }

    @Test
    void khiDeuxEnAdequation() throws Exception {
        Affichage a = Fenetre.demarrer();
        choisir(a, TestChiCarre.class, 1, false, "adéquation");
        // Four rows, each holding a count and a proportion of 0.25.
        String r = calculer(a, new String[][] {{"18", "0.25"}, {"22", "0.25"}, {"30", "0.25"}, {"30", "0.25"}});
        assertTrue(r.contains("chi carré"), r);
    }

    @Test
    void kolmogorovSmirnovNormalEnAdequation() throws Exception {
        Affichage a = Fenetre.demarrer();
        choisir(a, TestKolmogorovSmirnovConf.class, 1, false, "adéquation");
        double[] x = {5.1, 3.2, 6.8, 4.4, 5.9, 2.7, 7.3, 4.8, 5.5, 6.1, 3.9, 5.0, 4.2, 6.6, 5.3, 4.7, 3.5, 5.8, 6.3, 4.1};
        String[][] donnees = new String[x.length][];
        for (int i = 0; i < x.length; i++) {
            donnees[i] = new String[] {String.valueOf(x[i])};
        }
        String r = calculer(a, donnees);
        // The summary must start with the name of the normal-law variant.
        assertTrue(r.startsWith(new TestKolmogorovSmirnovConf(Moteur.CasGlobal.RealDistrType.normal, null).getNom()), r);
        // Expected statistic: a normal law with the sample mean and the population standard
        // deviation (divisor n, not n-1), measured by commons-math against the same 20 values.
        NormalDistribution loi = new NormalDistribution(StatUtils.mean(x), Math.sqrt(StatUtils.populationVariance(x)));
        // The summary must show the statistic formatted exactly as this float, after "vObs = " and
        // followed by a newline.
        float attendu = (float) new KolmogorovSmirnovTest().kolmogorovSmirnovStatistic(loi, x);
        assertTrue(r.contains("vObs = " + attendu + "\n"), attendu + " : " + r);
    }

    @Test
    void pearsonEnCorrelation() throws Exception {
        Affichage a = Fenetre.demarrer();
        // Two columns marked as non-independent, which is the setting a correlation uses.
        choisir(a, TestPearson.class, 2, false, "correlation", "quantitative");
        String r = calculer(a, DEUX_GROUPES);
        assertTrue(r.contains("Pearson"), r);
    }

    @Test
    void anovaADeuxFacteursAvecRepetitions() throws Exception {
        Affichage a = Fenetre.demarrer();
        choisir(a, TestStudent.class, 2, true, "homogénéité", "quantitative");
        // Switches on the two-independent-variables option. The finally block switches it off
        // again so that later tests start from the default.
        Fenetre.cliquer(a, "2 variables indépendantes ?");
        try {
            // les images d'exemple de l'aide à la structure des données existent
            Matcher images = Pattern.compile("src=\"([^\"]*)\"").matcher(a.getCasGlobal().getTests().get(a.testIndex).getInfo());
            for (int n = 0; n < 2; n++) {
                assertTrue(images.find());
                assertTrue(new File(URI.create(images.group(1))).isFile(), images.group(1));
            }
            // Two columns: four rows, then a row of B2 labels, then four more rows. The summary
            // must report 2 levels.
            String r = calculer(a, new String[][] {
                {"12.1", "14.3"}, {"11.4", "15.2"}, {"13.2", "13.9"}, {"12.8", "16.1"}, {"B2", "B2"},
                {"15.9", "18.5"}, {"16.5", "17.8"}, {"15.0", "18.9"}, {"16.2", "19.1"}});
            assertTrue(r.contains("2 modalités"), r);
        } finally {
            Fenetre.cliquer(a, "2 variables indépendantes ?");
        }
    }

    @Test
    void donneesEnStyleR() throws Exception {
        Affichage a = Fenetre.demarrer();
        choisir(a, TestStudent.class, 2, true, "homogénéité", "quantitative");
        Fenetre.cliquer(a, "2 variables indépendantes ?");
        // Adds the "R" style layout on top of the two-variable option. The finally block undoes
        // both in reverse order.
        Fenetre.cliquer(a, "\"R\" style");
        // une modalité suivie d'une espace reste la même modalité
        String[][] donnees = new String[16][];
        for (int k = 0; k < 16; k++) {
            // Column 0 holds the value, column 1 the group and column 2 the time. Example k = 4:
            // 10 + 0 + 0 + 0.4 gives 10.4, group "actif", time "T0". Rows 8 to 15 get 3 more and
            // "T1". Only row 0 carries "témoin " with a trailing space.
            donnees[k] = new String[] {String.valueOf(10 + k % 4 + 3 * (k / 8) + 0.1 * k), k % 8 < 4 ? (k == 0 ? "témoin " : "témoin") : "actif", k < 8 ? "T0" : "T1"};
        }
        try {
            String r = calculer(a, donnees);
            assertTrue(r.contains("2 modalités"), r);
        } finally {
            Fenetre.cliquer(a, "\"R\" style");
            Fenetre.cliquer(a, "2 variables indépendantes ?");
        }
    }

    @Test
    void calculApresAfficherTousLesTests() throws Exception {
        Affichage a = Fenetre.demarrer();
        choisir(a, TestStudent.class, 2, true, "homogénéité", "quantitative");
        // Opens the wizard through the toggle whose tooltip, stripped of HTML, contains "Wizard".
        Fenetre.edt(() -> Fenetre.chercher(a, javax.swing.JToggleButton.class, b -> Fenetre.texteBulle(b).contains("Wizard")).doClick());
        Fenetre.edt(() -> {
            // The section list is the one holding Section items, and its last entry lists all
            // tests.
            JComboBox<?> sections = Fenetre.chercher(a, JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof Moteur.Langues.Langues.Section);
            sections.setSelectedIndex(sections.getItemCount() - 1);
        });
        Fenetre.cliquer(a, ">>");
        JComboBox<?> tests = Fenetre.listeTests(a);
        Fenetre.edt(() -> {
            // Scanning from the end selects the last TauThomson entry.
            for (int i = tests.getItemCount() - 1; i >= 0; i--) {
                if (tests.getItemAt(i) instanceof TestTauThomson) {
                    tests.setSelectedIndex(i);
                    return;
                }
            }
        });
        // The selected entry lies beyond index 10, so the computation runs on a test deep in the
        // full list.
        assertTrue(a.testIndex > 10);
        String r = calculer(a, new String[][] {{"12.1"}, {"11.4"}, {"13.2"}, {"12.8"}, {"11.9"}, {"12.5"}});
        assertTrue(r.startsWith(new TestTauThomson(a.getCasGlobal()).getNom()), r);
    }
}
