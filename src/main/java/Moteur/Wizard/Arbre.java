/*
 * Builds a fixed decision tree of wizard questions and can print it to standard output. Inner
 * nodes hold a question key and leaves hold a list of test class names plus the settings passed to
 * setInfosFeuille or setInfosFeuille2F. The constructor takes only the language section from the
 * CasGlobal, then wires every Noeud by hand, giving each one its parent, a question key (null for
 * leaves), an optional subset of answer keys and that same section. The first level splits into
 * four branches, and each branch passes through q2 and then q3 or q4 before its own questions.
 * printArbre pairs answer i of a node with fils[i], so children must be filled in the same order
 * as the node's answer keys.
 */
package Moteur.Wizard;

import Moteur.CasGlobal;
import Moteur.Langues.Langues;

import java.util.Arrays;

import static Moteur.CasGlobal.TestType.adequation;
import static Moteur.CasGlobal.TestType.correlation;
import static Moteur.CasGlobal.TestType.homogeneite;
import static Moteur.CasGlobal.VarType.nominal;
import static Moteur.CasGlobal.VarType.nominalBinaire;
import static Moteur.CasGlobal.VarType.ordinal;
import static Moteur.CasGlobal.VarType.quantitatif;

/**
 * The tree is built once in the constructor, and the only other code here reads it. Any answer
 * state that printArbre shows therefore comes from the Noeud objects themselves, not from this
 * class.
 */
public class Arbre {

    /**
     * Set by the constructor to the Wizard.q1 node, which is the only node built with a null
     * parent. Every walk, including printArbre via toString, starts here.
     */
    public Noeud racine; // racine de l'arbre de décision
    /**
     * Passed unchanged to every Noeud built in construireArbreDecision, so all nodes of one tree
     * share the same section.
     */
    private final Langues.Section section;

    /**
     * Only the section is read from the case, so two cases with the same section produce trees of
     * identical shape and identical leaf lists.
     */
    public Arbre(CasGlobal cas) {
        // Must run before construireArbreDecision: the builder reads this field for every node, so
        // swapping the two lines would hand null to every Noeud.
        section = cas.getSection();
        racine = construireArbreDecision();
    }

    /**
     * Builds the tree top-down and returns its root. Each long path such as
     * rac.fils[3].fils[0].fils[0] dereferences every node above it, so a node must be assigned
     * before any of its descendants; reversing two of these lines would throw
     * NullPointerException. Every leaf is created with a null question key and is filled on the
     * very next line. The first argument of each Noeud must be the node whose fils slot receives
     * it.
     */
    private Noeud construireArbreDecision() {

        /* Création de la racine */
        Noeud rac = new Noeud(null, "Wizard.q1", section);

        // chaque branche de la racine reçoit les questions q2, q3 et q4
        for (int i = 0; i < 4; i++) {
            // The loop writes indexes 0 to 3, so the root's fils array must have at least four
            // slots or an ArrayIndexOutOfBoundsException is thrown. In every branch, answer 0 of
            // q2 leads to q3 and answer 1 leads to q4. Below that, children 0 and 1 of q3 end in
            // nominalBinaire and nominal leaves, and children 0 and 1 of q4 end in ordinal and
            // quantitatif leaves.
            rac.fils[i] = new Noeud(rac, "Wizard.q2", section);
            // New q3 and q4 nodes are created on each pass, so the four branches never share a
            // node and their subtrees below can differ freely.
            rac.fils[i].fils[0] = new Noeud(rac.fils[i], "Wizard.q3", section);
            rac.fils[i].fils[1] = new Noeud(rac.fils[i], "Wizard.q4", section);
        }

        // Branche 3 : tests de corrélation
        rac.fils[3].fils[0].fils[0] = new Noeud(rac.fils[3].fils[0], "Wizard.q10", section);
        // Throughout the correlation branch, the second integer follows the q10 answer: answer 0
        // gives 2 and answer 1 gives 3. The first integer is always 1 and the boolean is always
        // false here.
        rac.fils[3].fils[0].fils[0].fils[0] = new Noeud(rac.fils[3].fils[0].fils[0], null, section);
        // The two nominalBinaire leaves share the same class list and differ only in that second
        // integer, 2 here and 3 at the next leaf.
        rac.fils[3].fils[0].fils[0].fils[0].setInfosFeuille(new String[]{"TestRegressionLogistique", "TestChiCarre"}, 1, 2, false, nominalBinaire, correlation);
        rac.fils[3].fils[0].fils[0].fils[1] = new Noeud(rac.fils[3].fils[0].fils[0], null, section);
        rac.fils[3].fils[0].fils[0].fils[1].setInfosFeuille(new String[]{"TestRegressionLogistique", "TestChiCarre"}, 1, 3, false, nominalBinaire, correlation);

        // Same two-leaf shape as the nominalBinaire q10 node above, with
        // TestRegressionLogistiqueMultinomiale in place of the binary logistic test and VarType
        // nominal.
        rac.fils[3].fils[0].fils[1] = new Noeud(rac.fils[3].fils[0], "Wizard.q10", section);
        rac.fils[3].fils[0].fils[1].fils[0] = new Noeud(rac.fils[3].fils[0].fils[1], null, section);
        rac.fils[3].fils[0].fils[1].fils[0].setInfosFeuille(new String[]{"TestRegressionLogistiqueMultinomiale", "TestChiCarre"}, 1, 2, false, nominal, correlation);
        rac.fils[3].fils[0].fils[1].fils[1] = new Noeud(rac.fils[3].fils[0].fils[1], null, section);
        rac.fils[3].fils[0].fils[1].fils[1].setInfosFeuille(new String[]{"TestRegressionLogistiqueMultinomiale", "TestChiCarre"}, 1, 3, false, nominal, correlation);

        //ordinal
        rac.fils[3].fils[1].fils[0] = new Noeud(rac.fils[3].fils[1], "Wizard.q10", section);
        rac.fils[3].fils[1].fils[0].fils[0] = new Noeud(rac.fils[3].fils[1].fils[0], null, section);
        rac.fils[3].fils[1].fils[0].fils[0].setInfosFeuille(new String[]{"TestSpearman", "TestKendall", "TestKendallConcordance"}, 1, 2, false, ordinal, correlation);
        rac.fils[3].fils[1].fils[0].fils[1] = new Noeud(rac.fils[3].fils[1].fils[0], null, section);
        rac.fils[3].fils[1].fils[0].fils[1].setInfosFeuille(new String[]{"TestKendallConcordance"}, 1, 3, false, ordinal, correlation);

        //quantitatif
        rac.fils[3].fils[1].fils[1] = new Noeud(rac.fils[3].fils[1], "Wizard.q10", section);
        rac.fils[3].fils[1].fils[1].fils[0] = new Noeud(rac.fils[3].fils[1].fils[1], null, section);
        rac.fils[3].fils[1].fils[1].fils[0].setInfosFeuille(new String[]{"TestPearson", "TestRegressionPente", "TestRegressionOrigine", "TestCorrelationMultiple", "TestRegressionMultiple"}, 1, 2, false, quantitatif, correlation);
        rac.fils[3].fils[1].fils[1].fils[1] = new Noeud(rac.fils[3].fils[1].fils[1], null, section);
        rac.fils[3].fils[1].fils[1].fils[1].setInfosFeuille(new String[]{"TestCorrelationMultiple", "TestRegressionMultiple"}, 1, 3, false, quantitatif, correlation);

        // Branche 2 : tests d'adéquation
        rac.fils[2].fils[0].fils[0] = new Noeud(rac.fils[2].fils[0], null, section);
        rac.fils[2].fils[0].fils[0].setInfosFeuille(new String[]{"TestChiCarre"}, 1, 1, false, nominalBinaire, adequation);
        rac.fils[2].fils[0].fils[1] = new Noeud(rac.fils[2].fils[0], null, section);
        rac.fils[2].fils[0].fils[1].setInfosFeuille(new String[]{"TestChiCarre"}, 1, 1, false, nominal, adequation);
        rac.fils[2].fils[1].fils[0] = new Noeud(rac.fils[2].fils[1], null, section);
        // The ordinal and quantitatif adequation leaves pass 3 as the second integer, whereas the
        // two nominal leaves above pass 1.
        rac.fils[2].fils[1].fils[0].setInfosFeuille(new String[]{"TestKolmogorovSmirnovConf"}, 1, 3, false, ordinal, adequation);
        rac.fils[2].fils[1].fils[1] = new Noeud(rac.fils[2].fils[1], null, section);
        rac.fils[2].fils[1].fils[1].setInfosFeuille(new String[]{"TestShapiro", "TestKolmogorovSmirnovConf"}, 1, 3, false, quantitatif, adequation);

        //*************************************************************************************************Q8
        // Branche 1 : tests d'homogénéité
        rac.fils[1].fils[0].fils[0] = new Noeud(rac.fils[1].fils[0], "Wizard.q8", new String[]{"c3"}, section);
        rac.fils[1].fils[0].fils[0].fils[0] = new Noeud(rac.fils[1].fils[0].fils[0], null, section);
        rac.fils[1].fils[0].fils[0].fils[0].setInfosFeuille(new String[]{"TestChiCarre", "TestBinomialConfProp", "TestZProp"}, 1, 1, false, nominalBinaire, homogeneite);

        // Same single-answer q8 layout as the nominalBinaire case, ending in a TestChiCarre-only
        // leaf recorded as nominal.
        rac.fils[1].fils[0].fils[1] = new Noeud(rac.fils[1].fils[0], "Wizard.q8", new String[]{"c3"}, section);
        rac.fils[1].fils[0].fils[1].fils[0] = new Noeud(rac.fils[1].fils[0].fils[1], null, section);
        rac.fils[1].fils[0].fils[1].fils[0].setInfosFeuille(new String[]{"TestChiCarre"}, 1, 1, false, nominal, homogeneite);
//ordinal
        rac.fils[1].fils[1].fils[0] = new Noeud(rac.fils[1].fils[1], "Wizard.q8", new String[]{"c2"}, section);
        rac.fils[1].fils[1].fils[0].fils[0] = new Noeud(rac.fils[1].fils[1].fils[0], null, section);
        rac.fils[1].fils[1].fils[0].fils[0].setInfosFeuille(new String[]{"TestWilcoxon", "TestBinomialConfMediane", "TestKolmogorovSmirnovConf"}, 1, 1, false, ordinal, homogeneite);

//quantitatif
        rac.fils[1].fils[1].fils[1] = new Noeud(rac.fils[1].fils[1], "Wizard.q8", new String[]{"c1", "c2", "c4"}, section);
        rac.fils[1].fils[1].fils[1].fils[0] = new Noeud(rac.fils[1].fils[1].fils[1], null, section);
        rac.fils[1].fils[1].fils[1].fils[0].setInfosFeuille(new String[]{"TestStudent", "TestZ", "TestKolmogorovSmirnovConf"}, 1, 1, false, quantitatif, homogeneite);
        rac.fils[1].fils[1].fils[1].fils[1] = new Noeud(rac.fils[1].fils[1].fils[1], null, section);
        rac.fils[1].fils[1].fils[1].fils[1].setInfosFeuille(new String[]{"TestWilcoxon"}, 1, 1, false, ordinal, homogeneite);
        rac.fils[1].fils[1].fils[1].fils[2] = new Noeud(rac.fils[1].fils[1].fils[1], null, section);
        rac.fils[1].fils[1].fils[1].fils[2].setInfosFeuille(new String[]{"TestFisher"}, 1, 1, false, quantitatif, homogeneite);

        //*************************************************************************************************Q5
//nominal (0)
        rac.fils[0].fils[0].fils[0] = new Noeud(rac.fils[0].fils[0], "Wizard.q5", new String[]{"c1", "c2"}, section);
        rac.fils[0].fils[0].fils[0].fils[0] = new Noeud(rac.fils[0].fils[0].fils[0], "Wizard.q9", section);

        // Keys c3 and c5 map to children 0 and 1. The c3 child lists three tests and the c5 child
        // keeps TestChiCarre alone.
        rac.fils[0].fils[0].fils[0].fils[0].fils[0] = new Noeud(rac.fils[0].fils[0].fils[0].fils[0], "Wizard.q7", new String[]{"c3", "c5"}, section);
        rac.fils[0].fils[0].fils[0].fils[0].fils[0].fils[0] = new Noeud(rac.fils[0].fils[0].fils[0].fils[0].fils[0], null, section);
        rac.fils[0].fils[0].fils[0].fils[0].fils[0].fils[0].setInfosFeuille(new String[]{"TestChiCarre", "TestFisherProp", "TestZProp"}, 1, 2, true, nominalBinaire, homogeneite);
        rac.fils[0].fils[0].fils[0].fils[0].fils[0].fils[1] = new Noeud(rac.fils[0].fils[0].fils[0].fils[0].fils[0], null, section);
        rac.fils[0].fils[0].fils[0].fils[0].fils[0].fils[1].setInfosFeuille(new String[]{"TestChiCarre"}, 1, 2, true, nominalBinaire, homogeneite);

        rac.fils[0].fils[0].fils[0].fils[0].fils[1] = new Noeud(rac.fils[0].fils[0].fils[0].fils[0], "Wizard.q7", new String[]{"c3", "c5"}, section);
        rac.fils[0].fils[0].fils[0].fils[0].fils[1].fils[0] = new Noeud(rac.fils[0].fils[0].fils[0].fils[0].fils[1], null, section);
        rac.fils[0].fils[0].fils[0].fils[0].fils[1].fils[0].setInfosFeuille(new String[]{"TestChiCarre", "TestFisherProp"}, 1, 3, true, nominalBinaire, homogeneite);
        rac.fils[0].fils[0].fils[0].fils[0].fils[1].fils[1] = new Noeud(rac.fils[0].fils[0].fils[0].fils[0].fils[1], null, section);
        rac.fils[0].fils[0].fils[0].fils[0].fils[1].fils[1].setInfosFeuille(new String[]{"TestChiCarre"}, 1, 3, true, nominalBinaire, homogeneite);

        // This q9 serves q5 answer c2, so all four of its leaves pass false. Its answer 0 again
        // gives 2 and its answer 1 gives 3.
        rac.fils[0].fils[0].fils[0].fils[1] = new Noeud(rac.fils[0].fils[0].fils[0], "Wizard.q9", section);
        rac.fils[0].fils[0].fils[0].fils[1].fils[0] = new Noeud(rac.fils[0].fils[0].fils[0].fils[1], "Wizard.q7", new String[]{"c3", "c5"}, section);
        rac.fils[0].fils[0].fils[0].fils[1].fils[0].fils[0] = new Noeud(rac.fils[0].fils[0].fils[0].fils[1].fils[0], null, section);
        rac.fils[0].fils[0].fils[0].fils[1].fils[0].fils[0].setInfosFeuille(new String[]{"TestMacNemar", "TestStuartMaxwell", "TestZProp"}, 1, 2, false, nominalBinaire, homogeneite);
        rac.fils[0].fils[0].fils[0].fils[1].fils[0].fils[1] = new Noeud(rac.fils[0].fils[0].fils[0].fils[1].fils[0], null, section);
        // TestStuartMaxwell appears in both children of this q7, so the c3 and c5 answers overlap
        // rather than partition the tests.
        rac.fils[0].fils[0].fils[0].fils[1].fils[0].fils[1].setInfosFeuille(new String[]{"TestCochran", "TestCronbach", "TestStuartMaxwell"}, 1, 2, false, nominalBinaire, homogeneite);

        rac.fils[0].fils[0].fils[0].fils[1].fils[1] = new Noeud(rac.fils[0].fils[0].fils[0].fils[1], "Wizard.q7", new String[]{"c3", "c5"}, section);
        rac.fils[0].fils[0].fils[0].fils[1].fils[1].fils[0] = new Noeud(rac.fils[0].fils[0].fils[0].fils[1].fils[1], null, section);
        rac.fils[0].fils[0].fils[0].fils[1].fils[1].fils[0].setInfosFeuille(new String[]{"TestStuartMaxwell"}, 1, 3, false, nominalBinaire, homogeneite);
        rac.fils[0].fils[0].fils[0].fils[1].fils[1].fils[1] = new Noeud(rac.fils[0].fils[0].fils[0].fils[1].fils[1], null, section);
        rac.fils[0].fils[0].fils[0].fils[1].fils[1].fils[1].setInfosFeuille(new String[]{"TestCochran", "TestCronbach", "TestStuartMaxwell"}, 1, 3, false, nominalBinaire, homogeneite);

        // Same q5, q9, q7 layout as the nominalBinaire subtree, with the same true/false and 2/3
        // pattern. Only the class lists and the nominal VarType differ.
        rac.fils[0].fils[0].fils[1] = new Noeud(rac.fils[0].fils[0], "Wizard.q5", new String[]{"c1", "c2"}, section);
        rac.fils[0].fils[0].fils[1].fils[0] = new Noeud(rac.fils[0].fils[0].fils[1], "Wizard.q9", section);

        rac.fils[0].fils[0].fils[1].fils[0].fils[0] = new Noeud(rac.fils[0].fils[0].fils[1].fils[0], "Wizard.q7", new String[]{"c3", "c5"}, section);
        rac.fils[0].fils[0].fils[1].fils[0].fils[0].fils[0] = new Noeud(rac.fils[0].fils[0].fils[1].fils[0].fils[0], null, section);
        rac.fils[0].fils[0].fils[1].fils[0].fils[0].fils[0].setInfosFeuille(new String[]{"TestChiCarre", "TestFisherProp"}, 1, 2, true, nominal, homogeneite);
        rac.fils[0].fils[0].fils[1].fils[0].fils[0].fils[1] = new Noeud(rac.fils[0].fils[0].fils[1].fils[0].fils[0], null, section);
        rac.fils[0].fils[0].fils[1].fils[0].fils[0].fils[1].setInfosFeuille(new String[]{"TestChiCarre"}, 1, 2, true, nominal, homogeneite);

        rac.fils[0].fils[0].fils[1].fils[0].fils[1] = new Noeud(rac.fils[0].fils[0].fils[1].fils[0], "Wizard.q7", new String[]{"c3", "c5"}, section);
        rac.fils[0].fils[0].fils[1].fils[0].fils[1].fils[0] = new Noeud(rac.fils[0].fils[0].fils[1].fils[0].fils[1], null, section);
        rac.fils[0].fils[0].fils[1].fils[0].fils[1].fils[0].setInfosFeuille(new String[]{"TestChiCarre", "TestFisherProp"}, 1, 3, true, nominal, homogeneite);
        rac.fils[0].fils[0].fils[1].fils[0].fils[1].fils[1] = new Noeud(rac.fils[0].fils[0].fils[1].fils[0].fils[1], null, section);
        rac.fils[0].fils[0].fils[1].fils[0].fils[1].fils[1].setInfosFeuille(new String[]{"TestChiCarre"}, 1, 3, true, nominal, homogeneite);

        rac.fils[0].fils[0].fils[1].fils[1] = new Noeud(rac.fils[0].fils[0].fils[1], "Wizard.q9", section);
        rac.fils[0].fils[0].fils[1].fils[1].fils[0] = new Noeud(rac.fils[0].fils[0].fils[1].fils[1], "Wizard.q7", new String[]{"c3", "c5"}, section);
        rac.fils[0].fils[0].fils[1].fils[1].fils[0].fils[0] = new Noeud(rac.fils[0].fils[0].fils[1].fils[1].fils[0], null, section);
        // Under q5 answer c2 and q9 answer 0, the c3 answer leads to TestStuartMaxwell alone. The
        // c5 answer adds TestCronbach.
        rac.fils[0].fils[0].fils[1].fils[1].fils[0].fils[0].setInfosFeuille(new String[]{"TestStuartMaxwell"}, 1, 2, false, nominal, homogeneite);
        rac.fils[0].fils[0].fils[1].fils[1].fils[0].fils[1] = new Noeud(rac.fils[0].fils[0].fils[1].fils[1].fils[0], null, section);
        rac.fils[0].fils[0].fils[1].fils[1].fils[0].fils[1].setInfosFeuille(new String[]{"TestCronbach", "TestStuartMaxwell"}, 1, 2, false, nominal, homogeneite);

        rac.fils[0].fils[0].fils[1].fils[1].fils[1] = new Noeud(rac.fils[0].fils[0].fils[1].fils[1], "Wizard.q7", new String[]{"c3", "c5"}, section);
        rac.fils[0].fils[0].fils[1].fils[1].fils[1].fils[0] = new Noeud(rac.fils[0].fils[0].fils[1].fils[1].fils[1], null, section);
        rac.fils[0].fils[0].fils[1].fils[1].fils[1].fils[0].setInfosFeuille(new String[]{"TestStuartMaxwell"}, 1, 3, false, nominal, homogeneite);
        rac.fils[0].fils[0].fils[1].fils[1].fils[1].fils[1] = new Noeud(rac.fils[0].fils[0].fils[1].fils[1].fils[1], null, section);
        rac.fils[0].fils[0].fils[1].fils[1].fils[1].fils[1].setInfosFeuille(new String[]{"TestCronbach", "TestStuartMaxwell"}, 1, 3, false, nominal, homogeneite);

//ordinal
        rac.fils[0].fils[1].fils[0] = new Noeud(rac.fils[0].fils[1], "Wizard.q5", section);
        rac.fils[0].fils[1].fils[0].fils[0] = new Noeud(rac.fils[0].fils[1].fils[0], "Wizard.q9", section);

        rac.fils[0].fils[1].fils[0].fils[0].fils[0] = new Noeud(rac.fils[0].fils[1].fils[0].fils[0], "Wizard.q7", new String[]{"c2", "c5"}, section);
        rac.fils[0].fils[1].fils[0].fils[0].fils[0].fils[0] = new Noeud(rac.fils[0].fils[1].fils[0].fils[0].fils[0], null, section);
        rac.fils[0].fils[1].fils[0].fils[0].fils[0].fils[0].setInfosFeuille(new String[]{"TestUMannWhitney", "TestMood", "TestJonckheere", "TestKruskalWallis"}, 1, 2, true, ordinal, homogeneite);
        rac.fils[0].fils[1].fils[0].fils[0].fils[0].fils[1] = new Noeud(rac.fils[0].fils[1].fils[0].fils[0].fils[0], null, section);
        rac.fils[0].fils[1].fils[0].fils[0].fils[0].fils[1].setInfosFeuille(new String[]{"TestKolmogorovSmirnovInd", "TestKendallConcordance", "TestKruskalWallis"}, 1, 2, true, ordinal, homogeneite);

        rac.fils[0].fils[1].fils[0].fils[0].fils[1] = new Noeud(rac.fils[0].fils[1].fils[0].fils[0], "Wizard.q7", new String[]{"c2", "c5"}, section);
        rac.fils[0].fils[1].fils[0].fils[0].fils[1].fils[0] = new Noeud(rac.fils[0].fils[1].fils[0].fils[0].fils[1], null, section);
        rac.fils[0].fils[1].fils[0].fils[0].fils[1].fils[0].setInfosFeuille(new String[]{"TestKruskalWallis", "TestMood", "TestJonckheere"}, 1, 3, true, ordinal, homogeneite);
        rac.fils[0].fils[1].fils[0].fils[0].fils[1].fils[1] = new Noeud(rac.fils[0].fils[1].fils[0].fils[0].fils[1], null, section);
        rac.fils[0].fils[1].fils[0].fils[0].fils[1].fils[1].setInfosFeuille(new String[]{"TestKendallConcordance", "TestKruskalWallis"}, 1, 3, true, ordinal, homogeneite);

        // This q9 serves q5 answer 1, so its leaves pass false. Its q7 children again give 2 for
        // answer 0 and 3 for answer 1.
        rac.fils[0].fils[1].fils[0].fils[1] = new Noeud(rac.fils[0].fils[1].fils[0], "Wizard.q9", section);
        rac.fils[0].fils[1].fils[0].fils[1].fils[0] = new Noeud(rac.fils[0].fils[1].fils[0].fils[1], "Wizard.q7", new String[]{"c2", "c5"}, section);
        rac.fils[0].fils[1].fils[0].fils[1].fils[0].fils[0] = new Noeud(rac.fils[0].fils[1].fils[0].fils[1].fils[0], null, section);
        rac.fils[0].fils[1].fils[0].fils[1].fils[0].fils[0].setInfosFeuille(new String[]{"TestWilcoxon", "TestPage", "TestFriedman"}, 1, 2, false, ordinal, homogeneite);
        rac.fils[0].fils[1].fils[0].fils[1].fils[0].fils[1] = new Noeud(rac.fils[0].fils[1].fils[0].fils[1].fils[0], null, section);
        rac.fils[0].fils[1].fils[0].fils[1].fils[0].fils[1].setInfosFeuille(new String[]{"TestCronbach", "TestFriedman"}, 1, 2, false, ordinal, homogeneite);

        rac.fils[0].fils[1].fils[0].fils[1].fils[1] = new Noeud(rac.fils[0].fils[1].fils[0].fils[1], "Wizard.q7", new String[]{"c2", "c5"}, section);
        rac.fils[0].fils[1].fils[0].fils[1].fils[1].fils[0] = new Noeud(rac.fils[0].fils[1].fils[0].fils[1].fils[1], null, section);
        rac.fils[0].fils[1].fils[0].fils[1].fils[1].fils[0].setInfosFeuille(new String[]{"TestFriedman", "TestPage"}, 1, 3, false, ordinal, homogeneite);
        rac.fils[0].fils[1].fils[0].fils[1].fils[1].fils[1] = new Noeud(rac.fils[0].fils[1].fils[0].fils[1].fils[1], null, section);
        rac.fils[0].fils[1].fils[0].fils[1].fils[1].fils[1].setInfosFeuille(new String[]{"TestCronbach", "TestFriedman"}, 1, 3, false, ordinal, homogeneite);

//plans à deux facteurs (q6)
        rac.fils[0].fils[1].fils[0].fils[2] = new Noeud(rac.fils[0].fils[1].fils[0], "Wizard.q6", section);
        // q11 has three children: fils[0] is a q12 with its full answers, fils[1] is a q12 limited
        // to c1 and c2, and fils[2] is a leaf reached without q12.
        rac.fils[0].fils[1].fils[0].fils[2].fils[0] = new Noeud(rac.fils[0].fils[1].fils[0].fils[2], "Wizard.q11", section);
        rac.fils[0].fils[1].fils[0].fils[2].fils[0].fils[0] = new Noeud(rac.fils[0].fils[1].fils[0].fils[2].fils[0], "Wizard.q12", section);
        rac.fils[0].fils[1].fils[0].fils[2].fils[0].fils[0].fils[0] = new Noeud(rac.fils[0].fils[1].fils[0].fils[2].fils[0].fils[0], null, section);
        // setInfosFeuille2F receives 2, 2 and four booleans before the types. The first boolean is
        // true whenever the q11 answer is not 0, and the second only for q11 answer 2. The last
        // two follow the q12 answer: under q11 answer 0, q12 answers 0, 1 and 2 give (false,
        // false), (false, true) and (true, true).
        rac.fils[0].fils[1].fils[0].fils[2].fils[0].fils[0].fils[0].setInfosFeuille2F(new String[]{"TestSheirerRayHare"}, 2, 2, false, false, false, false, ordinal, homogeneite);
        rac.fils[0].fils[1].fils[0].fils[2].fils[0].fils[0].fils[1] = new Noeud(rac.fils[0].fils[1].fils[0].fils[2].fils[0].fils[0], null, section);
        rac.fils[0].fils[1].fils[0].fils[2].fils[0].fils[0].fils[1].setInfosFeuille2F(new String[]{"TestSheirerRayHare"}, 2, 2, false, false, false, true, ordinal, homogeneite);
        rac.fils[0].fils[1].fils[0].fils[2].fils[0].fils[0].fils[2] = new Noeud(rac.fils[0].fils[1].fils[0].fils[2].fils[0].fils[0], null, section);
        rac.fils[0].fils[1].fils[0].fils[2].fils[0].fils[0].fils[2].setInfosFeuille2F(new String[]{"TestSheirerRayHare"}, 2, 2, false, false, true, true, ordinal, homogeneite);

        rac.fils[0].fils[1].fils[0].fils[2].fils[0].fils[1] = new Noeud(rac.fils[0].fils[1].fils[0].fils[2].fils[0], "Wizard.q12", new String[]{"c1", "c2"}, section);
        rac.fils[0].fils[1].fils[0].fils[2].fils[0].fils[1].fils[0] = new Noeud(rac.fils[0].fils[1].fils[0].fils[2].fils[0].fils[1], null, section);
        // Under q11 answer 1, the restricted q12 answers 0 and 1 give the last two booleans
        // (false, false) and (true, false). For example, q11 answer 1 then q12 answer 1 reaches
        // the next leaf with (true, false, true, false).
        rac.fils[0].fils[1].fils[0].fils[2].fils[0].fils[1].fils[0].setInfosFeuille2F(new String[]{"TestSheirerRayHare"}, 2, 2, true, false, false, false, ordinal, homogeneite);
        rac.fils[0].fils[1].fils[0].fils[2].fils[0].fils[1].fils[1] = new Noeud(rac.fils[0].fils[1].fils[0].fils[2].fils[0].fils[1], null, section);
        rac.fils[0].fils[1].fils[0].fils[2].fils[0].fils[1].fils[1].setInfosFeuille2F(new String[]{"TestSheirerRayHare"}, 2, 2, true, false, true, false, ordinal, homogeneite);

        rac.fils[0].fils[1].fils[0].fils[2].fils[0].fils[2] = new Noeud(rac.fils[0].fils[1].fils[0].fils[2].fils[0], null, section);
        // q11 answer 2 ends here without asking q12, with flags (true, true, false, false).
        rac.fils[0].fils[1].fils[0].fils[2].fils[0].fils[2].setInfosFeuille2F(new String[]{"TestSheirerRayHare"}, 2, 2, true, true, false, false, ordinal, homogeneite);

        // Passing null compiles only because the parameters after the array are reference types.
        // Unlike the Test* class names elsewhere, this leaf's list holds a Wizard.* key, and
        // printArbre prints that key as its list.
        rac.fils[0].fils[1].fils[0].fils[2].fils[1] = new Noeud(rac.fils[0].fils[1].fils[0].fils[2], null, section);
        rac.fils[0].fils[1].fils[0].fils[2].fils[1].setInfosFeuille(new String[]{"Wizard.q10.anova3F"}, null, null, null, null, null);

//quantitatif
        rac.fils[0].fils[1].fils[1] = new Noeud(rac.fils[0].fils[1], "Wizard.q5", section);
        rac.fils[0].fils[1].fils[1].fils[0] = new Noeud(rac.fils[0].fils[1].fils[1], "Wizard.q9", section);
        // Child i follows the i-th key. c1 leads to the Student/ANOVA set, c2 to rank tests
        // recorded as ordinal, c4 to TestFisher/TestBartlett/TestLevene, and c5 to
        // TestKolmogorovSmirnovInd with TestAnova1Facteur.
        rac.fils[0].fils[1].fils[1].fils[0].fils[0] = new Noeud(rac.fils[0].fils[1].fils[1].fils[0], "Wizard.q7", new String[]{"c1", "c2", "c4", "c5"}, section);
        rac.fils[0].fils[1].fils[1].fils[0].fils[0].fils[0] = new Noeud(rac.fils[0].fils[1].fils[1].fils[0].fils[0], null, section);
        rac.fils[0].fils[1].fils[1].fils[0].fils[0].fils[0].setInfosFeuille(new String[]{"TestStudent", "TestAnova1Facteur", "TestWelsh", "TestZ"}, 1, 2, true, quantitatif, homogeneite);
        rac.fils[0].fils[1].fils[1].fils[0].fils[0].fils[1] = new Noeud(rac.fils[0].fils[1].fils[1].fils[0].fils[0], null, section);
        rac.fils[0].fils[1].fils[1].fils[0].fils[0].fils[1].setInfosFeuille(new String[]{"TestUMannWhitney", "TestMood", "TestJonckheere", "TestKruskalWallis"}, 1, 2, true, ordinal, homogeneite);
        rac.fils[0].fils[1].fils[1].fils[0].fils[0].fils[2] = new Noeud(rac.fils[0].fils[1].fils[1].fils[0].fils[0], null, section);
        rac.fils[0].fils[1].fils[1].fils[0].fils[0].fils[2].setInfosFeuille(new String[]{"TestFisher", "TestBartlett", "TestLevene"}, 1, 2, true, quantitatif, homogeneite);
        rac.fils[0].fils[1].fils[1].fils[0].fils[0].fils[3] = new Noeud(rac.fils[0].fils[1].fils[1].fils[0].fils[0], null, section);
        rac.fils[0].fils[1].fils[1].fils[0].fils[0].fils[3].setInfosFeuille(new String[]{"TestKolmogorovSmirnovInd", "TestAnova1Facteur"}, 1, 2, true, quantitatif, homogeneite);

        // Same four keys and the same VarType pattern as the q7 above, with second integer 3
        // instead of 2. TestAnova1Facteur appears at both the c1 and the c5 child.
        rac.fils[0].fils[1].fils[1].fils[0].fils[1] = new Noeud(rac.fils[0].fils[1].fils[1].fils[0], "Wizard.q7", new String[]{"c1", "c2", "c4", "c5"}, section);
        rac.fils[0].fils[1].fils[1].fils[0].fils[1].fils[0] = new Noeud(rac.fils[0].fils[1].fils[1].fils[0].fils[1], null, section);
        rac.fils[0].fils[1].fils[1].fils[0].fils[1].fils[0].setInfosFeuille(new String[]{"TestAnova1Facteur"}, 1, 3, true, quantitatif, homogeneite);
        rac.fils[0].fils[1].fils[1].fils[0].fils[1].fils[1] = new Noeud(rac.fils[0].fils[1].fils[1].fils[0].fils[1], null, section);
        rac.fils[0].fils[1].fils[1].fils[0].fils[1].fils[1].setInfosFeuille(new String[]{"TestKruskalWallis"}, 1, 3, true, ordinal, homogeneite);
        rac.fils[0].fils[1].fils[1].fils[0].fils[1].fils[2] = new Noeud(rac.fils[0].fils[1].fils[1].fils[0].fils[1], null, section);
        rac.fils[0].fils[1].fils[1].fils[0].fils[1].fils[2].setInfosFeuille(new String[]{"TestBartlett", "TestLevene"}, 1, 3, true, quantitatif, homogeneite);
        rac.fils[0].fils[1].fils[1].fils[0].fils[1].fils[3] = new Noeud(rac.fils[0].fils[1].fils[1].fils[0].fils[1], null, section);
        rac.fils[0].fils[1].fils[1].fils[0].fils[1].fils[3].setInfosFeuille(new String[]{"TestAnova1Facteur"}, 1, 3, true, quantitatif, homogeneite);

        // This q9 serves q5 answer 1, so every leaf below passes false.
        rac.fils[0].fils[1].fils[1].fils[1] = new Noeud(rac.fils[0].fils[1].fils[1], "Wizard.q9", section);
        rac.fils[0].fils[1].fils[1].fils[1].fils[0] = new Noeud(rac.fils[0].fils[1].fils[1].fils[1], "Wizard.q7", new String[]{"c1", "c2", "c4", "c5"}, section);
        rac.fils[0].fils[1].fils[1].fils[1].fils[0].fils[0] = new Noeud(rac.fils[0].fils[1].fils[1].fils[1].fils[0], null, section);
        rac.fils[0].fils[1].fils[1].fils[1].fils[0].fils[0].setInfosFeuille(new String[]{"TestStudent", "TestAnova1FacteurAR", "TestZ"}, 1, 2, false, quantitatif, homogeneite);
        rac.fils[0].fils[1].fils[1].fils[1].fils[0].fils[1] = new Noeud(rac.fils[0].fils[1].fils[1].fils[1].fils[0], null, section);
        rac.fils[0].fils[1].fils[1].fils[1].fils[0].fils[1].setInfosFeuille(new String[]{"TestWilcoxon", "TestPage", "TestFriedman"}, 1, 2, false, ordinal, homogeneite);
        rac.fils[0].fils[1].fils[1].fils[1].fils[0].fils[2] = new Noeud(rac.fils[0].fils[1].fils[1].fils[1].fils[0], null, section);
        rac.fils[0].fils[1].fils[1].fils[1].fils[0].fils[2].setInfosFeuille(new String[]{"TestPitman"}, 1, 2, false, quantitatif, homogeneite);
        rac.fils[0].fils[1].fils[1].fils[1].fils[0].fils[3] = new Noeud(rac.fils[0].fils[1].fils[1].fils[1].fils[0], null, section);
        rac.fils[0].fils[1].fils[1].fils[1].fils[0].fils[3].setInfosFeuille(new String[]{"TestAnova2FacteursSR"}, 1, 2, false, quantitatif, homogeneite);

        // This q7 has only c1, c2 and c5, so index 2 here means c5 and leads to
        // TestAnova2FacteursSR, while index 2 in the q7 above means c4 and leads to TestPitman.
        // Code that maps an answer key to a child must use each node's own key list.
        rac.fils[0].fils[1].fils[1].fils[1].fils[1] = new Noeud(rac.fils[0].fils[1].fils[1].fils[1], "Wizard.q7", new String[]{"c1", "c2", "c5"}, section);
        rac.fils[0].fils[1].fils[1].fils[1].fils[1].fils[0] = new Noeud(rac.fils[0].fils[1].fils[1].fils[1].fils[1], null, section);
        rac.fils[0].fils[1].fils[1].fils[1].fils[1].fils[0].setInfosFeuille(new String[]{"TestAnova1FacteurAR"}, 1, 3, false, quantitatif, homogeneite);
        rac.fils[0].fils[1].fils[1].fils[1].fils[1].fils[1] = new Noeud(rac.fils[0].fils[1].fils[1].fils[1].fils[1], null, section);
        rac.fils[0].fils[1].fils[1].fils[1].fils[1].fils[1].setInfosFeuille(new String[]{"TestFriedman", "TestPage"}, 1, 3, false, ordinal, homogeneite);
        rac.fils[0].fils[1].fils[1].fils[1].fils[1].fils[2] = new Noeud(rac.fils[0].fils[1].fils[1].fils[1].fils[1], null, section);
        rac.fils[0].fils[1].fils[1].fils[1].fils[1].fils[2].setInfosFeuille(new String[]{"TestAnova2FacteursSR"}, 1, 3, false, quantitatif, homogeneite);

//plans à deux facteurs (q6)
        rac.fils[0].fils[1].fils[1].fils[2] = new Noeud(rac.fils[0].fils[1].fils[1], "Wizard.q6", section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0] = new Noeud(rac.fils[0].fils[1].fils[1].fils[2], "Wizard.q11", section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0] = new Noeud(rac.fils[0].fils[1].fils[1].fils[2].fils[0], "Wizard.q12", section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0].fils[0] = new Noeud(rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0], "Wizard.q7", new String[]{"c1", "c2"}, section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0].fils[0].fils[0] = new Noeud(rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0].fils[0], null, section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0].fils[0].fils[0].setInfosFeuille2F(new String[]{"TestAnova2FacteursAR"}, 2, 2, false, false, false, false, quantitatif, homogeneite);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0].fils[0].fils[1] = new Noeud(rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0].fils[0], null, section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0].fils[0].fils[1].setInfosFeuille2F(new String[]{"TestSheirerRayHare"}, 2, 2, false, false, false, false, ordinal, homogeneite);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0].fils[1] = new Noeud(rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0], "Wizard.q7", new String[]{"c1", "c2"}, section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0].fils[1].fils[0] = new Noeud(rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0].fils[1], null, section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0].fils[1].fils[0].setInfosFeuille2F(new String[]{"TestAnova2FacteursAR"}, 2, 2, false, false, false, true, quantitatif, homogeneite);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0].fils[1].fils[1] = new Noeud(rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0].fils[1], null, section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0].fils[1].fils[1].setInfosFeuille2F(new String[]{"TestSheirerRayHare"}, 2, 2, false, false, false, true, ordinal, homogeneite);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0].fils[2] = new Noeud(rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0], "Wizard.q7", new String[]{"c1", "c2"}, section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0].fils[2].fils[0] = new Noeud(rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0].fils[2], null, section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0].fils[2].fils[0].setInfosFeuille2F(new String[]{"TestAnova2FacteursAR"}, 2, 2, false, false, true, true, quantitatif, homogeneite);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0].fils[2].fils[1] = new Noeud(rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0].fils[2], null, section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[0].fils[2].fils[1].setInfosFeuille2F(new String[]{"TestSheirerRayHare"}, 2, 2, false, false, true, true, ordinal, homogeneite);

        // The restricted q12 has only c1 and c2, so only two q7 children are built, giving flags
        // (true, false, false, false) and (true, false, true, false).
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[1] = new Noeud(rac.fils[0].fils[1].fils[1].fils[2].fils[0], "Wizard.q12", new String[]{"c1", "c2"}, section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[1].fils[0] = new Noeud(rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[1], "Wizard.q7", new String[]{"c1", "c2"}, section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[1].fils[0].fils[0] = new Noeud(rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[1].fils[0], null, section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[1].fils[0].fils[0].setInfosFeuille2F(new String[]{"TestAnova2FacteursAR"}, 2, 2, true, false, false, false, quantitatif, homogeneite);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[1].fils[0].fils[1] = new Noeud(rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[1].fils[0], null, section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[1].fils[0].fils[1].setInfosFeuille2F(new String[]{"TestSheirerRayHare"}, 2, 2, true, false, false, false, ordinal, homogeneite);

        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[1].fils[1] = new Noeud(rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[1], "Wizard.q7", new String[]{"c1", "c2"}, section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[1].fils[1].fils[0] = new Noeud(rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[1].fils[1], null, section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[1].fils[1].fils[0].setInfosFeuille2F(new String[]{"TestAnova2FacteursAR"}, 2, 2, true, false, true, false, quantitatif, homogeneite);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[1].fils[1].fils[1] = new Noeud(rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[1].fils[1], null, section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[1].fils[1].fils[1].setInfosFeuille2F(new String[]{"TestSheirerRayHare"}, 2, 2, true, false, true, false, ordinal, homogeneite);

        // q11 answer 2 skips q12 and goes straight to a q7, whose two leaves both carry (true,
        // true, false, false).
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[2] = new Noeud(rac.fils[0].fils[1].fils[1].fils[2].fils[0], "Wizard.q7", new String[]{"c1", "c2"}, section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[2].fils[0] = new Noeud(rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[2], null, section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[2].fils[0].setInfosFeuille2F(new String[]{"TestAnova2FacteursAR"}, 2, 2, true, true, false, false, quantitatif, homogeneite);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[2].fils[1] = new Noeud(rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[2], null, section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[0].fils[2].fils[1].setInfosFeuille2F(new String[]{"TestSheirerRayHare"}, 2, 2, true, true, false, false, ordinal, homogeneite);

        rac.fils[0].fils[1].fils[1].fils[2].fils[1] = new Noeud(rac.fils[0].fils[1].fils[1].fils[2], null, section);
        rac.fils[0].fils[1].fils[1].fils[2].fils[1].setInfosFeuille(new String[]{"Wizard.q10.anova3F"}, null, null, null, null, null);

        // The constructor stores this node in racine. Nothing else keeps a reference to the tree.
        return rac;
    }

    /**
     * Calling this, including through string concatenation or logging of an Arbre, prints the
     * whole tree to standard output each time. The returned string is the default Object text, not
     * the printed tree.
     */
    @Override
    public String toString() {
        printArbre(racine, "");
        return super.toString();
    }

    /**
     * Recursive depth-first printer that indents by one extra space per level and gives answer
     * lines one more leading space than their question. Its only effect is the printed output.
     */
    private Noeud printArbre(Noeud noeud, String espace) {
        // A fils slot that was never filled prints nothing, but the caller's loop has already
        // printed that slot's answer label.
        if (noeud == null) return null;
        if (!noeud.isFeuille()) {
            // Prints whatever getQuestionDuNoeud returns for this inner node.
            System.out.println(espace + noeud.getQuestionDuNoeud());
            // Once a node is selected, only the answer at index cordeReponse and the node from
            // getQuestionSuivante are printed, so unchosen branches disappear from the dump.
            // cordeReponse must be a valid index into the choice array.
            if (noeud.isSelected()) {
                System.out.println(" " + espace + noeud.getChoixDuNoeud()[noeud.cordeReponse]);
                printArbre(noeud.getQuestionSuivante(), espace + " ");
            } else {
                // Unselected nodes print every slot, pairing fils[i] with choice i. If
                // getChoixDuNoeud returns fewer entries than fils has slots, the indexing throws
                // ArrayIndexOutOfBoundsException.
                for (int i = 0; i < noeud.fils.length; i++) {
                    System.out.println(" " + espace + noeud.getChoixDuNoeud()[i]);
                    printArbre(noeud.fils[i], espace + " ");
                }
            }
        } else {
            System.out.println(" " + espace + Arrays.toString(noeud.classNames));
        }
        // Every path returns null, so callers rely only on the printing.
        return null;
    }

}
