/*
 * Exercises the test-choice panel through the running window: the description shown for each
 * listed test, and the question wizard whose answers set the panel. descriptions selects each list
 * entry on the EDT and reads the information pane after each one. repondre opens the wizard if it
 * is hidden, steps back to the first question, picks a section and then clicks answers by index.
 * The last test walks the wizard tree directly and loads the class named by each leaf.
 */
package Interface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Moteur.Test.TestAnova1Facteur;
import Moteur.Test.TestAnova2FacteursAR;
import Moteur.Test.TestStudent;
import Moteur.TestFactory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;

/** Descriptions des tests sous la liste et assistant de questions */
class AssistantTest {

    /** Descriptions de chaque test de la liste, telles que le cadre d'information les montre */
    private static List<String> descriptions(Affichage a) throws Exception {
        // texte affiché, sans la mise en forme HTML
        JComboBox<?> tests = Fenetre.listeTests(a);
        JTextPane info = Fenetre.chercher(a.getChoixTest(), JTextPane.class, t -> true);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < tests.getItemCount(); i++) {
            int k = i;
            // edt waits for the selection to finish, so the pane already holds that test's text
            // when it is read.
            Fenetre.edt(() -> tests.setSelectedIndex(k));
            l.add(info.getDocument().getText(0, info.getDocument().getLength()));
        }
        return l;
    }

    @Test
    void chaqueTestProposeADescription() throws Exception {
        Affichage a = Fenetre.demarrer();
        CalculTest.choisir(a, TestStudent.class, 1, false, "homogénéité", "quantitative");
        List<String> textes = descriptions(a);
        CalculTest.choisir(a, TestStudent.class, 2, true);
        textes.addAll(descriptions(a));
        CalculTest.choisir(a, TestStudent.class, 2, false);
        textes.addAll(descriptions(a));
        CalculTest.choisir(a, TestAnova1Facteur.class, 3, true);
        textes.addAll(descriptions(a));
        for (String t : textes) {
            assertFalse(t.contains("non rédigé"), t);
        }
        // get() throws if no description matches, which fails the test.
        String conformite = textes.stream().filter(t -> t.contains("Student de conformit")).findFirst().get();
        assertTrue(textes.stream().anyMatch(t -> t.contains("Student pour deux échantillons indépendants")));
        assertTrue(textes.stream().anyMatch(t -> t.contains("Student pour échantillons appariés")));
        assertTrue(textes.stream().anyMatch(t -> t.contains("Test Z de conformit")));
        assertTrue(conformite.contains("moyenne connue"));
        assertEquals("[]", Fenetre.vider().toString());
    }

    private static Wizard assistant(Affichage a) {
        return Fenetre.chercher(a.getChoixTest(), Wizard.class, w -> true);
    }

    /** Ouvre l'assistant, revient à la question de départ, choisit la section et répond */
    private static void repondre(Affichage a, int section, int... chemin) throws Exception {
        // The exact-class match skips JRadioButton and JCheckBox, which both extend JToggleButton,
        // and leaves the plain toggle that opens the wizard.
        JToggleButton bouton = Fenetre.chercher(a, JToggleButton.class, b -> b.getClass() == JToggleButton.class);
        if (!assistant(a).isShowing()) {
            Fenetre.edt(bouton::doClick);
        }
        JComboBox<?> sections = Fenetre.chercher(assistant(a), JComboBox.class, c -> true);
        // Each "<<" goes back one question, and the section list is visible only at the first
        // question.
        while (!sections.isVisible()) {
            Fenetre.cliquer(assistant(a), "<<");
        }
        Fenetre.edt(() -> sections.setSelectedIndex(section));
        Fenetre.cliquer(assistant(a), ">>");
        for (int i : chemin) {
            List<JRadioButton> choix = new ArrayList<>();
            // ArrayList.add returns true, so the predicate is always false. chercher therefore
            // visits every radio button in tree order, collecting each one, and finds none.
            Fenetre.chercher(assistant(a), JRadioButton.class, r -> !choix.add(r));
            // Each number in chemin picks an answer by its position in that order, so 0 is the
            // first one found.
            Fenetre.edt(choix.get(i)::doClick);
        }
    }

    private static boolean coche(Affichage a, String texte) {
        return Fenetre.chercher(a.getChoixTest(), javax.swing.AbstractButton.class, b -> b.getText().startsWith(texte)).isSelected();
    }

    @Test
    void lAssistantReglesLeChoixDuTestALaDerniereReponse() throws Exception {
        Affichage a = Fenetre.demarrer();
        ChoixTest ct = a.getChoixTest();

        // nominale binaire, deux groupes indépendants, comparaison de proportions
        repondre(a, 0, 0, 0, 0, 0, 0, 0);
        // Example: section 0 followed by six first answers ends on a leaf. The leaf closes the
        // wizard and sets the section, the buttons and two independent samples.
        assertEquals("usuels", a.getCasGlobal().getSection().name());
        assertFalse(assistant(a).isShowing());
        assertTrue(coche(a, "homogénéité") && coche(a, "nominale") && coche(a, "binaire"));
        assertEquals(2, ct.getjsEch());
        assertTrue(coche(a, "échantillons indépendants"));

        // quantitative, échantillons appariés, deux mesures, comparaison de moyennes
        repondre(a, 0, 0, 1, 1, 1, 0, 0);
        assertTrue(coche(a, "quantitative"));
        assertFalse(coche(a, "échantillons indépendants"));
        assertTrue(Fenetre.listeTests(a).getItemAt(0) instanceof TestStudent);

        // deux facteurs indépendants, fixes, moyennes : analyse de variance à deux facteurs
        repondre(a, 0, 0, 1, 1, 2, 0, 0, 0, 0);
        assertFalse(assistant(a).isShowing());
        assertTrue(Fenetre.listeTests(a).getSelectedItem() instanceof TestAnova2FacteursAR);

        // plus de deux facteurs : le texte de la feuille s'affiche, l'assistant reste ouvert
        repondre(a, 0, 0, 1, 1, 2, 1);
        assertTrue(assistant(a).isShowing());
        assertTrue(Fenetre.texte(assistant(a)).contains("Plus de deux facteurs"));
        // A leaf that only shows text offers no answer, so no radio button is left.
        assertEquals(null, Fenetre.chercher(assistant(a), JRadioButton.class, r -> true));

        // ordinale, plan à deux facteurs : « << » revient à la question précédente
        repondre(a, 0, 0, 1, 0);
        String q5 = Fenetre.texte(assistant(a));
        repondre(a, 0, 0, 1, 0, 2);
        // From the question reached through the extra answer 2, "<<" must restore the previous
        // question, whose text was saved as q5.
        Fenetre.cliquer(assistant(a), "<<");
        assertEquals(q5, Fenetre.texte(assistant(a)));

        // dernière section : tous les tests
        repondre(a, sections(a) - 1);
        int tous = 0;
        for (String nom : TestFactory.getListeTests()) {
            tous += TestFactory.getTest(nom, false, a.getCasGlobal()).size();
        }
        assertEquals(tous, Fenetre.listeTests(a).getItemCount());
        assertEquals("[]", Fenetre.vider().toString());
    }

    @Test
    void lesFeuillesNommentDesClassesDeTest() throws Exception {
        // Breadth-first walk from the root of the wizard tree built for the current settings.
        List<Moteur.Wizard.Noeud> noeuds = new ArrayList<>(List.of(new Moteur.Wizard.Arbre(Fenetre.demarrer().getCasGlobal()).racine));
        while (!noeuds.isEmpty()) {
            Moteur.Wizard.Noeud n = noeuds.remove(0);
            for (String nom : n.classNames == null ? new String[0] : n.classNames) {
                // Names starting with "Wizard." are skipped. Any other name must load as a class
                // in Moteur.Test, or Class.forName throws and the test fails.
                if (!nom.startsWith("Wizard.")) {
                    Class.forName("Moteur.Test." + nom);
                }
            }
            // A missing children array or a null child is skipped.
            for (Moteur.Wizard.Noeud f : n.fils == null ? new Moteur.Wizard.Noeud[0] : n.fils) {
                if (f != null) {
                    noeuds.add(f);
                }
            }
        }
    }

    private static int sections(Affichage a) {
        return Moteur.Langues.Langues.SectionValues().size();
    }
}
