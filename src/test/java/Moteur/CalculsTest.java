/*
 * Checks the statistics engine fed the way the table view feeds it. test() builds a fresh
 * CasGlobal, takes the first test of the requested class from the list setTests returns for a
 * panel choice, and loads the samples by position. resume() computes the summary text on the Swing
 * event thread and fails if a dialog came up or the text contains "null"; nombre() reads numbers
 * back from that text. Most assertions compare getVObs, getPVal or printed values with Apache
 * Commons Math or closed-form results on small fixed samples.
 */
package Moteur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import Interface.Fenetre;
import Moteur.CasGlobal.TestType;
import Moteur.CasGlobal.VarType;

import Moteur.Test.TestAnova1Facteur;
import Moteur.Test.TestAnova1FacteurAR;
import Moteur.Test.TestAnova2FacteursAR;
import Moteur.Test.TestAnova2FacteursSR;
import Moteur.Test.TestBinomialConfMediane;
import Moteur.Test.TestBinomialConfProp;
import Moteur.Test.TestChiCarre;
import Moteur.Test.TestComparaisonCorrelationsIndependantsListeDeR;
import Moteur.Test.TestCookDistance;
import Moteur.Test.TestCorrelationMultipleRangs;
import Moteur.Test.TestCronbach;
import Moteur.Test.TestFisher;
import Moteur.Test.TestFisherProp;
import Moteur.Test.TestJonckheere;
import Moteur.Test.TestKruskalWallis;
import Moteur.Test.TestKolmogorovSmirnovConf;
import Moteur.Test.TestKendallConcordance;
import Moteur.Test.TestPage;
import Moteur.Test.TestPearson;
import Moteur.Test.TestRegressionLogistique;
import Moteur.Test.TestRegressionLogistiqueMultinomiale;
import Moteur.Test.TestRegressionMultiple;
import Moteur.Test.TestShapiro;
import Moteur.Test.TestStuartMaxwell;
import Moteur.Test.TestStudent;
import Moteur.Test.TestTauThomson;
import Moteur.Test.TestUMannWhitney;
import Moteur.Test.TestWilcoxon;
import Moteur.Test.TestZ;
import Moteur.Test.TestZProp;
import Moteur.Table.TableBinomiale;
import Moteur.Table.TableNormale;
import Moteur.Table.TableStudent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.math3.distribution.BinomialDistribution;
import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.distribution.TDistribution;
import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.apache.commons.math3.stat.inference.ChiSquareTest;
import org.apache.commons.math3.stat.inference.MannWhitneyUTest;
import org.apache.commons.math3.stat.inference.TTest;
import org.apache.commons.math3.stat.regression.SimpleRegression;
import org.junit.jupiter.api.Test;

/** Tests du moteur nourris comme JPTable.fillData les nourrit : setTests, setEchantillon, getStringResume */
class CalculsTest {

    /**
     * Wraps plain values in an Echantillon via setVectorData, so every test can pass literal
     * arrays.
     */
    static Echantillon ech(double... valeurs) {
        Echantillon e = new Echantillon();
        e.setVectorData(valeurs);
        return e;
    }

    /** Premier test de la classe donnée dans la liste que setTests construit, nourri des échantillons */
    static <T extends Moteur.Test.Test> T test(Class<T> classe, TestType type, VarType var, boolean indep, int nbEch, int rep, double[]... echantillons) {
        // A new CasGlobal per call keeps tests from sharing state; the arrays are loaded at
        // indexes 0, 1, ... in argument order, so the first array becomes sample 0.
        CasGlobal cas = new CasGlobal();
        for (Moteur.Test.Test t : cas.setTests(type, var, indep, nbEch, rep)) {
            if (classe.isInstance(t)) {
                for (int i = 0; i < echantillons.length; i++) {
                    t.setEchantillon(i, ech(echantillons[i]));
                }
                return classe.cast(t);
            }
        }
        // fail throws, so the return after it only satisfies the compiler.
        fail(classe.getSimpleName() + " absent de la liste");
        return null;
    }

    /** Résumé du test, calculé sur l'EDT : un dialogue ouvert par le calcul fait échouer */
    static String resume(Moteur.Test.Test t) throws Exception {
        // A one-element array lets the lambda hand the text back, since it cannot assign a local
        // variable.
        String[] r = new String[1];
        // vider is called once before the computation so that the later call, whose result must
        // print as [], reflects what getStringResume left behind.
        Fenetre.vider();
        Fenetre.edt(() -> r[0] = t.getStringResume());
        assertEquals("[]", Fenetre.vider().toString(), r[0]);
        // Any "null" in the summary fails the test, and the summary itself is the failure message.
        assertFalse(r[0].contains("null"), r[0]);
        return r[0];
    }

    /** Nombre qui suit l'étiquette donnée dans le texte (n-ième occurrence, à partir de 0) */
    static double nombre(String texte, String etiquette, int n) {
        // Pattern.quote makes characters such as ² or parentheses in the label match literally;
        // the number group takes digits, dots, minus signs and E, so "vObs = -1.2E-3" gives
        // -0.0012.
        Matcher m = Pattern.compile(Pattern.quote(etiquette) + "\\s*(-?[0-9.E-]+)").matcher(texte);
        // Each find resumes after the previous match, so n = 0 returns the first occurrence and n
        // = 2 the third; a missing one fails with the whole text shown.
        for (int i = 0; i <= n; i++) {
            assertTrue(m.find(), etiquette + " absent de\n" + texte);
        }
        return Double.parseDouble(m.group(1));
    }

    /**
     * B and C lie above A at every position, e.g. 14.3 and 15.2 against 12.1, which the paired
     * Wilcoxon check further down relies on for B.
     */
    private static final double[] A = {12.1, 11.4, 13.2, 12.8, 11.9, 12.5, 13.0, 12.2};
    private static final double[] B = {14.3, 15.2, 13.9, 16.1, 15.5, 14.8, 15.9, 14.1};
    private static final double[] C = {15.2, 14.8, 16.9, 14.6, 15.7, 16.4, 15.1, 16.0};

    // ---------------------------------------------------------------- une famille par choix du panneau

    @Test
    void homogeneiteQuantitativeStudentIndependant() throws Exception {
        TestStudent t = test(TestStudent.class, TestType.homogeneite, VarType.quantitatif, true, 2, 1, A, B);
        String r = resume(t);
        // The engine's statistic is compared with the absolute pooled-variance t, so the sign of A
        // minus B does not matter.
        assertEquals(Math.abs(new TTest().homoscedasticT(A, B)), t.getVObs(), 1e-9);
        assertEquals(new TTest().homoscedasticTTest(A, B), t.getPVal(), 1e-9);
        assertTrue(r.contains("eta² = 0."), r);
    }

    @Test
    void homogeneiteNominaleKhiDeux() throws Exception {
        TestChiCarre t = test(TestChiCarre.class, TestType.homogeneite, VarType.nominal, true, 2, 1, new double[] {20, 25, 10}, new double[] {30, 15, 20});
        resume(t);
        // The two samples are the rows of a 2 x 3 table, rebuilt here as counts for ChiSquareTest.
        long[][] effectifs = {{20, 25, 10}, {30, 15, 20}};
        assertEquals(new ChiSquareTest().chiSquare(effectifs), t.getVObs(), 1e-9);
        assertEquals(new ChiSquareTest().chiSquareTest(effectifs), t.getPVal(), 1e-9);
    }

    @Test
    void homogeneiteOrdinaleMannWhitney() throws Exception {
        TestUMannWhitney t = test(TestUMannWhitney.class, TestType.homogeneite, VarType.ordinal, true, 2, 1, A, B);
        resume(t);
        assertEquals(new MannWhitneyUTest().mannWhitneyU(A, B), t.getVObs(), 1e-9);
        assertEquals(new MannWhitneyUTest().mannWhitneyUTest(A, B), t.getPVal(), 1e-9);
    }

    @Test
    void adequationUniformeBorneeParLeMinimumEtLeMaximum() throws Exception {
        // valeurs régulières sur [0, 10] : D = 1/11 avec la loi uniforme sur [0, 10]
        TestKolmogorovSmirnovConf t = uniforme(new double[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        // The gap comes from the ends: at 0 the empirical CDF jumps to 1/11 while F(0) = 0, and
        // just below 10 it is 10/11 while F is almost 1.
        assertEquals(1 / 11d, t.getVObs(), 1e-9);
        assertFalse(t.isRejetH0());
        // moyenne négative : la loi est encore bien définie
        assertTrue(uniforme(new double[] {-5, -3, -1, 0, 1}).getPVal() > 0.05);
    }

    private static TestKolmogorovSmirnovConf uniforme(double[] x) throws Exception {
        CasGlobal cas = new CasGlobal();
        // The uniform variant is found by the end of its name, with no variable type and one
        // sample.
        for (Moteur.Test.Test t : cas.setTests(TestType.adequation, null, false, 1, 1)) {
            if (t.getNom().endsWith("uniforme")) {
                t.setEchantillon(0, ech(x));
                resume(t);
                return (TestKolmogorovSmirnovConf) t;
            }
        }
        return fail("pas de Kolmogorov-Smirnov uniforme");
    }

    @Test
    void correlationPearsonEtDroiteDeRegression() throws Exception {
        TestPearson t = test(TestPearson.class, TestType.correlation, VarType.quantitatif, false, 2, 1, A, C);
        String r = resume(t);
        // r is read from the printed text, hence the 1e-6 tolerance.
        assertEquals(new PearsonsCorrelation().correlation(A, C), nombre(r, "r =", 0), 1e-6);
        SimpleRegression droite = new SimpleRegression();
        for (int i = 0; i < A.length; i++) {
            droite.addData(A[i], C[i]);
        }
        // The optional plus lets the regex skip the sign of a positive intercept while a negative
        // one keeps its minus for parseDouble.
        Matcher m = Pattern.compile("y = (\\S+)x \\+?(\\S+)").matcher(r);
        assertTrue(m.find(), r);
        assertEquals(droite.getIntercept(), Double.parseDouble(m.group(2)), 1e-4);
    }

    // ---------------------------------------------------------------- fautes de calcul

    @Test
    void donneeAberranteEnPremierePosition() throws Exception {
        double[] x = {30, 10.1, 10.3, 9.8, 10.0, 10.2, 9.9, 10.1};
        String r = resume(test(TestTauThomson.class, TestType.adequation, null, false, 1, 1, x));
        // Positions are counted from 1 in the message, so the value at index 0 is reported as
        // Donnée 1.
        assertTrue(r.contains("Donnée 1 aberrante détectée : 30.0"), r);
        // The last pair has x = 30 against 1 to 7 for the others, far from the line the rest
        // follow.
        r = resume(test(TestCookDistance.class, TestType.correlation, VarType.quantitatif, false, 2, 1,
            new double[] {1, 2, 3, 4, 5, 6, 7, 30}, new double[] {1.1, 2.0, 2.9, 4.2, 5.1, 5.8, 7.1, 8}));
        assertTrue(r.contains("n-uple aberrant détecté"), r);
    }

    @Test
    void listeDeRSansRechercheDeDonneeAberrante() throws Exception {
        // Only the checks inside resume apply here: the summary must build with no dialog and no
        // "null".
        resume(test(TestComparaisonCorrelationsIndependantsListeDeR.class, TestType.correlation, VarType.quantitatif, false, 2, 1,
            new double[] {0.5, 0.3}, new double[] {30, 40}));
    }

    @Test
    void anovaADeuxFacteursPremierRepeteSecondIndependant() throws Exception {
        TestAnova2FacteursAR t = test(TestAnova2FacteursAR.class, TestType.homogeneite, VarType.quantitatif, true, 2, 2,
            new double[] {10, 12, 11, 13}, new double[] {14, 17, 15, 18}, new double[] {20, 23, 21, 22}, new double[] {25, 29, 26, 27});
        t.setRepetitionSelonFacteurA(true);
        t.setRepetitionSelonFacteurB(false);
        String r = resume(t);
        // A et l'interaction ont le même dénominateur : F_A / F_AB = CM_A / CM_AB
        double fA = nombre(r.substring(r.indexOf("facteur A (colonnes)")), "vObs =", 0);
        // Each search starts at that section's heading, so the first "vObs =" found belongs to
        // that section; the tolerance is relative to the ratio.
        double fAB = nombre(r.substring(r.indexOf("intéraction des 2 facteurs")), "vObs =", 0);
        assertEquals(nombre(r, "eta²_facteur A =", 0) / nombre(r, "eta²_interaction AB =", 0), fA / fAB, 1e-3 * fA / fAB);
        // deux facteurs répétés : les tailles d'effet gardent les sommes des effets principaux
        t = test(TestAnova2FacteursAR.class, TestType.homogeneite, VarType.quantitatif, true, 2, 2,
            new double[] {10, 12, 11, 13}, new double[] {14, 17, 15, 18}, new double[] {20, 23, 21, 22}, new double[] {25, 29, 26, 27});
        t.setRepetitionSelonFacteurA(true);
        t.setRepetitionSelonFacteurB(true);
        // r still holds the first summary, so this compares eta² of A with B independent and with
        // B repeated.
        assertEquals(nombre(r, "eta²_facteur A =", 0), nombre(resume(t), "eta²_facteur A =", 0), 1e-6);
    }

    @Test
    void intervallesDeConfianceDivisesParRacineDeNMoinsUn() throws Exception {
        // m0 is set after the sample is loaded; all six tests take A as first sample, so n = 8
        // throughout.
        TestStudent student = test(TestStudent.class, TestType.homogeneite, VarType.quantitatif, false, 1, 1, A);
        student.setM0(12.0);
        TestZ z = test(TestZ.class, TestType.homogeneite, VarType.quantitatif, false, 1, 1, A);
        z.setM0(12.0);
        for (Moteur.Test.Test t : Arrays.asList(student, z,
                test(TestStudent.class, TestType.homogeneite, VarType.quantitatif, true, 2, 1, A, B),
                test(TestAnova1Facteur.class, TestType.homogeneite, VarType.quantitatif, true, 2, 1, A, B),
                test(TestAnova1FacteurAR.class, TestType.homogeneite, VarType.quantitatif, false, 2, 1, A, B),
                test(TestAnova2FacteursSR.class, TestType.homogeneite, VarType.quantitatif, false, 2, 1, A, B))) {
            String r = resume(t);
            // The first bracketed pair [low;high] in the summary is taken as the interval.
            Matcher ic = Pattern.compile("\\[(-?[0-9.]+);(-?[0-9.]+)\\]").matcher(r);
            assertTrue(ic.find(), r);
            // For n = 8 the divisor below is sqrt(7) ≈ 2.646, so vCrit 2.0 with a printed sd of
            // 1.0 would give a half-width near 0.756.
            double demiLargeur = (Double.parseDouble(ic.group(2)) - Double.parseDouble(ic.group(1))) / 2;
            // écart-type de l'échantillon (n - 1) sur racine de n, soit l'écart-type affiché (n) sur racine de n - 1
            assertEquals(nombre(r, "vCrit =", 0) * nombre(r, "écart-type =", 0) / Math.sqrt(A.length - 1), demiLargeur, 1e-4, r);
        }
    }

    @Test
    void etaCarrePartielDesItems() throws Exception {
        for (Moteur.Test.Test t : Arrays.asList(
                test(TestAnova1FacteurAR.class, TestType.homogeneite, VarType.quantitatif, false, 2, 1, A, B),
                test(TestAnova2FacteursSR.class, TestType.homogeneite, VarType.quantitatif, false, 2, 1, A, B))) {
            String r = resume(t);
            // Partial eta² is rebuilt from the two printed shares as items / (items + error); 1e-5
            // absorbs the rounding of the text.
            double items = nombre(r, "eta²_items =", 0);
            double erreur = nombre(r, "eta²_erreur =", 0);
            assertEquals(items / (items + erreur), nombre(r, "eta²_p,items =", 0), 1e-5, r);
        }
    }

    @Test
    void testZDeDeuxProportionsVerifieLesEffectifs() throws Exception {
        String r = resume(test(TestZProp.class, TestType.homogeneite, VarType.nominalBinaire, true, 2, 1, new double[] {45, 55}, new double[] {30, 70}));
        // Splitting on the phrase gives one more piece than it has occurrences, so independent
        // samples expect the condition twice and paired samples once.
        assertEquals(2, r.split("N > 30").length - 1, r);
        r = resume(test(TestZProp.class, TestType.homogeneite, VarType.nominalBinaire, false, 2, 1, new double[] {20, 15}, new double[] {5, 60}));
        assertEquals(1, r.split("N > 30").length - 1, r);
    }

    @Test
    void shapiroATroisValeurs() throws Exception {
        // Evenly spaced values give W = 1, and the formula then yields 6/pi (pi/2 - pi/3) = 1.
        assertEquals(1.0, test(TestShapiro.class, TestType.adequation, null, false, 1, 1, new double[] {1, 2, 3}).getPVal(), 1e-9);
        TestShapiro t = test(TestShapiro.class, TestType.adequation, null, false, 1, 1, new double[] {1, 2, 10});
        // asin(sqrt(3/4)) equals pi/3, which is how the second term is written below.
        resume(t);
        // loi exacte pour n = 3 : p = 6/pi (asin(racine(W)) - asin(racine(3/4)))
        assertEquals(6 / Math.PI * (Math.asin(Math.sqrt(t.getVObs())) - Math.PI / 3), t.getPVal(), 1e-6);
    }

    @Test
    void vDeCramerDeStuartMaxwell() throws Exception {
        double[][] tableau = {{20, 5, 3}, {4, 25, 6}, {2, 7, 30}};
        TestStuartMaxwell t = test(TestStuartMaxwell.class, TestType.homogeneite, VarType.nominal, false, 3, 1, tableau);
        String r = resume(t);
        // The nine cells sum to 102, and with three categories the divisor is 102 x (3 - 1).
        assertEquals(Math.sqrt(t.getVObs() / 102 / 2), nombre(r, "V de Cramer =", 0), 1e-6);
    }

    @Test
    void tendancesEtConcordanceDesRangs() throws Exception {
        TestJonckheere t = test(TestJonckheere.class, TestType.homogeneite, VarType.ordinal, true, 3, 1,
            new double[] {1, 2, 2, 3}, new double[] {2, 3, 3, 4}, new double[] {3, 4, 5, 5});
        resume(t);
        // S = 36, variance corrigée des ex aequo (valeurs 2, 3, 4, 5 répétées) = 175.515
        assertEquals(36 / Math.sqrt(175.51515151515153), t.getVObs(), 1e-9);
        // ordre inverse : la tendance supposée n'est pas celle des données
        t = test(TestJonckheere.class, TestType.homogeneite, VarType.ordinal, true, 3, 1,
            new double[] {3, 4, 5, 5}, new double[] {2, 3, 3, 4}, new double[] {1, 2, 2, 3});
        // Reversing the groups keeps the magnitude and flips the sign; below, C, B, A go to Page
        // in decreasing order of their means.
        assertEquals(-36 / Math.sqrt(175.51515151515153), t.getVObs(), 1e-9);
        // Page : sommes de rangs décroissantes, L sous son espérance
        assertTrue(test(TestPage.class, TestType.homogeneite, VarType.ordinal, false, 3, 1, C, B, A).getVObs() < 0);
        // Kendall : juges d'accord, coefficient 1
        double[] ordre = {1, 2, 3, 4};
        // Three identical rankings of four items are perfect agreement.
        assertEquals(1.0, test(TestKendallConcordance.class, TestType.homogeneite, VarType.ordinal, true, 3, 1, ordre, ordre, ordre).getCoefCorrel(), 1e-9);
    }

    @Test
    void testsBinomiauxBilaterauxSymetriques() throws Exception {
        // 26 successes out of 40 with p0 = 0.5: the two-sided p doubles the tail at 40 - 26 = 14,
        // so swapping the counts must not change it.
        double attendu = 2 * new BinomialDistribution(40, 0.5).cumulativeProbability(14);
        assertEquals(attendu, test(TestBinomialConfProp.class, TestType.homogeneite, VarType.nominalBinaire, false, 1, 1, new double[] {26, 14}).getPVal(), 1e-9);
        assertEquals(attendu, test(TestBinomialConfProp.class, TestType.homogeneite, VarType.nominalBinaire, false, 1, 1, new double[] {14, 26}).getPVal(), 1e-9);
        double[] dessus = new double[40];
        for (int i = 0; i < 40; i++) {
            // 26 values above the median m0 = 0 and 14 below give the same counts as the
            // proportion test.
            dessus[i] = i < 26 ? 1 : -1;
        }
        TestBinomialConfMediane m = test(TestBinomialConfMediane.class, TestType.homogeneite, VarType.ordinal, false, 1, 1, dessus);
        m.setM0(0.0);
        assertEquals(attendu, m.getPVal(), 1e-9);
        // x au centre : les deux queues dépassent 0.5
        TestBinomialConfProp centre = test(TestBinomialConfProp.class, TestType.homogeneite, VarType.nominalBinaire, false, 1, 1, new double[] {10, 10});
        // With 10 of 20, each tail is over 0.5, so doubling one would exceed 1 and the expected p
        // is 1.
        assertEquals(1.0, centre.getPVal(), 1e-9);
        // p0 = 0.5 : bornes symétriques autour de n p0 = 10, et de la proportion 0.5
        String r = resume(centre);
        // With n = 20 and p0 = 0.5 the critical bound and the lower bound lie symmetrically around
        // n p0 = 10, so they sum to 20.
        assertEquals(20.0, centre.getVCrit() + ((TableBinomiale) centre.getTable()).getBorneInf(), 1e-6, r);
        Matcher ic = Pattern.compile("\\[(-?[0-9.]+);(-?[0-9.]+)\\]").matcher(r);
        assertTrue(ic.find(), r);
        // Likewise the interval's ends sum to 1, symmetric around 0.5.
        assertEquals(1.0, Double.parseDouble(ic.group(1)) + Double.parseDouble(ic.group(2)), 1e-6, r);
    }

    @Test
    void echantillonEtTablesBilaterales() {
        Echantillon e = ech(1, 2, 3);
        // Writing back the list form must keep the sum at 6, and clear must bring it to 0.
        e.setListData(e.getListData());
        assertEquals(6.0, e.getSomme(), 1e-9);
        e.clear();
        assertEquals(0.0, e.getSomme(), 1e-9);
        // statistique négative : même p-valeur bilatérale que sa valeur absolue
        assertEquals(new TableNormale().getPVal(1.5, 0.0, false), new TableNormale().getPVal(-1.5, 0.0, false), 1e-12);
        assertEquals(new TableStudent().getPVal(1.5, 5.0, false), new TableStudent().getPVal(-1.5, 5.0, false), 1e-12);
    }

    @Test
    void conversionsDeUtils() {
        for (int i = 0; i < 2000; i++) {
            // Index and column label convert both ways for the first 2000 columns.
            assertEquals(i, Utils.convertColonneCell(Utils.convertColonneCell(i)));
        }
        // Index 0 is A, so 676 is the 677th column: 677 = 26 x 26 + 1, letters Z then A.
        assertEquals("ZA", Utils.convertColonneCell(26 * 26));
        // Formatting 1234.5 and parsing it back must give 1234.5.
        assertEquals(1234.5, Utils.getInstance().StringFormatToDouble(Utils.getInstance().getNumberFormat(1234.5)), 1e-9);
    }

    /** Ajustement de Holm attendu : (m - rang + 1) p, jamais sous celui d'un rang inférieur, au plus 1 */
    static void holm(Double[][] pval) {
        // The first half of the rows holds raw p-values and the second half the adjusted ones in
        // the same cells; null cells are skipped.
        int n = pval.length / 2;
        List<double[]> paires = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < pval[i].length; j++) {
                if (pval[i][j] != null) {
                    paires.add(new double[] {pval[i][j], pval[i + n][j]});
                }
            }
        }
        // After sorting by raw p, rank k (from 0) gets (m - k) p, kept no lower than the previous
        // value and at most 1; raw 0.01, 0.03, 0.04 give 0.03, 0.06, then max(0.06, 0.04) = 0.06.
        paires.sort(Comparator.comparingDouble(p -> p[0]));
        double attendu = 0;
        for (int k = 0; k < paires.size(); k++) {
            attendu = Math.max(attendu, Math.min(1, (paires.size() - k) * paires.get(k)[0]));
            assertEquals(attendu, paires.get(k)[1], 1e-12, Arrays.deepToString(pval));
        }
    }

    @Test
    void comparaisonsDeuxADeuxAjusteesParHolm() throws Exception {
        // The second Kruskal-Wallis group is A shifted by 0.25 and the third lies about 0.2 below
        // A, giving three close groups.
        holm(test(TestKruskalWallis.class, TestType.homogeneite, VarType.ordinal, true, 3, 1, A,
            new double[] {12.35, 11.65, 13.45, 13.05, 12.15, 12.75, 13.25, 12.45}, new double[] {11.9, 11.2, 13.1, 12.6, 11.7, 12.3, 12.8, 12.0}).testPostHoc());
        // The post-hoc matrix of the correlation comparison is checked with the same rule.
        holm(test(TestComparaisonCorrelationsIndependantsListeDeR.class, TestType.correlation, VarType.quantitatif, false, 2, 1,
            new double[] {0.5, 0.3, 0.45, 0.1}, new double[] {30, 40, 35, 50}).testPostHoc());
    }

    @Test
    void ddlEtStatistiquesDesTestsDeVarianceEtDeFiabilite() throws Exception {
        // alpha de Cronbach sur 3 items de 30 lignes : F(n - 1, (n - 1)(k - 1))
        double[][] items = new double[3][30];
        for (int i = 0; i < 30; i++) {
            for (int k = 0; k < 3; k++) {
                // i % 7 plus a term that depends on the item gives three related but unequal
                // columns.
                items[k][i] = i % 7 + (i * (k + 2)) % 3;
            }
        }
        String r = resume(test(TestCronbach.class, TestType.homogeneite, VarType.ordinal, false, 3, 1, items));
        // With n = 30 rows and k = 3 items the degrees of freedom are 29 and 29 x 2 = 58.
        assertTrue(r.contains("ddl : 29.0, 58.0"), r);
        // variance de conformité bien plus petite que sigma0 : (n - 1) s² / sigma0², sans inversion
        TestFisher f = test(TestFisher.class, TestType.homogeneite, VarType.quantitatif, false, 1, 1, new double[] {-1, 1, -1, 1, -1, 1, -1, 1, -1, 1, 0});
        // Ten values of ±1 and a 0: sum of squares 10, s² = 10 / 10 = 1, and (n - 1) s² / sigma0²
        // = 10 / 100 = 0.1.
        f.setSigma0(10);
        assertEquals(0.1, f.getVObs(), 1e-9);
    }

    @Test
    void fisherExactEtCorrelationMultipleDegeneres() throws Exception {
        // une catégorie vide partout ne change pas la p-valeur
        double p = test(TestFisherProp.class, TestType.homogeneite, VarType.nominal, true, 3, 1,
            new double[] {3, 5}, new double[] {6, 1}, new double[] {2, 4}).getPVal();
        assertTrue(p > 0.01 && p < 1, "p = " + p);
        // The same counts with an all-zero middle category.
        assertEquals(p, test(TestFisherProp.class, TestType.homogeneite, VarType.nominal, true, 3, 1,
            new double[] {3, 0, 5}, new double[] {6, 0, 1}, new double[] {2, 0, 4}).getPVal(), 1e-9);
        // deux prédicteurs identiques : le résumé s'affiche sans R²
        double[] x = {1, 2, 3, 4, 5, 6, 7, 8};
        TestCorrelationMultipleRangs t = test(TestCorrelationMultipleRangs.class, TestType.correlation, VarType.ordinal, false, 3, 1, A, x, x);
        String[] r = new String[1];
        // getStringResume is called directly and the vider result discarded, so a dialog from the
        // collinear case does not fail the test; only the absence of R² is checked.
        Fenetre.edt(() -> r[0] = t.getStringResume());
        Fenetre.vider();
        assertFalse(r[0].contains("R² ="), r[0]);
    }

    @Test
    void echantillonsAppariesJugesSurLeursDifferences() throws Exception {
        // Wilcoxon : B dépasse A à chaque paire, p exacte = 2/256
        TestWilcoxon w = test(TestWilcoxon.class, TestType.homogeneite, VarType.ordinal, false, 2, 1, A, B);
        assertTrue(w.isRejetH0(), resume(w));
        // mesures en deux paquets, différences normales : les conditions des tests appariés tiennent
        NormalDistribution loi = new NormalDistribution();
        double[] avant = new double[40];
        double[] apres = new double[40];
        for (int i = 0; i < 40; i++) {
            // 7 and 40 share no factor, so (i * 7) % 40 takes each of 0..39 once and avant spans
            // 10 to 14.875 in steps of 0.125.
            avant[i] = 10 + (i * 7) % 40 / 8.0;
            // The differences are 20 plus the 40 standard normal quantiles at (i + 0.5) / 40,
            // symmetric around 20.
            apres[i] = avant[i] + 20 + loi.inverseCumulativeProbability((i + 0.5) / 40);
        }
        for (Moteur.Test.Test t : Arrays.asList(test(TestStudent.class, TestType.homogeneite, VarType.quantitatif, false, 2, 1, avant, apres),
                test(TestZ.class, TestType.homogeneite, VarType.quantitatif, false, 2, 1, avant, apres))) {
            assertTrue(t.isAllConditionsOk(), resume(t));
        }
    }

    @Test
    void ddlDeFisherSuiventLaPlusGrandeVariance() throws Exception {
        // s² = 3.0 pour n = 4, s² = 2.5 pour n = 20 : le premier échantillon est au numérateur
        double d = Math.sqrt(2.5 * 19 / 20);
        double[] vingt = new double[20];
        for (int i = 0; i < 20; i++) {
            vingt[i] = i % 2 == 0 ? -d : d;
        }
        String r = resume(test(TestFisher.class, TestType.homogeneite, VarType.quantitatif, true, 2, 1, new double[] {0, 0, 3, 3}, vingt));
        assertTrue(r.contains("ddl : 3.0, 19.0"), r);
    }

    @Test
    void regressionMultipleAUnPredicteur() throws Exception {
        // C is the response and A the single predictor, matching the SimpleRegression built on (A,
        // C) pairs.
        TestRegressionMultiple t = test(TestRegressionMultiple.class, TestType.correlation, VarType.quantitatif, false, 2, 1, C, A);
        String r = resume(t);
        SimpleRegression droite = new SimpleRegression();
        for (int i = 0; i < A.length; i++) {
            droite.addData(A[i], C[i]);
        }
        // The p-value printed after (x1) must be the slope significance.
        assertEquals(droite.getSignificance(), nombre(r, "(x1)", 0), 1e-6, r);
        double student = droite.getIntercept() / droite.getInterceptStdErr();
        // The intercept's p is two-sided from t = b0 / se(b0) with n - 2 = 6 degrees of freedom.
        assertEquals(2 * new TDistribution(A.length - 2).cumulativeProbability(-Math.abs(student)), nombre(r, "(intercept)", 0), 1e-6, r);
    }

    @Test
    void logistiqueMultinomialeSommeDesRapportsDeVraisemblance() throws Exception {
        double[] y = {1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 1, 2, 3};
        double[] x = {1, 2, 4, 3, 3, 5, 2, 4, 6, 5, 3, 7, 2.5, 3.5, 4.5};
        TestRegressionLogistiqueMultinomiale t = test(TestRegressionLogistiqueMultinomiale.class, TestType.correlation, VarType.nominal, false, 2, 1, y, x);
        resume(t);
        // un modèle binaire par catégorie, contre la catégorie de référence (y = 1)
        double somme = 0;
        // Each binary model keeps only rows of category 1 or k, coding k as 1, and its
        // likelihood-ratio statistic is added to the sum.
        for (double k : new double[] {2, 3}) {
            int n = 0;
            double[] yk = new double[y.length];
            double[] xk = new double[y.length];
            for (int i = 0; i < y.length; i++) {
                if (y[i] == 1 || y[i] == k) {
                    yk[n] = y[i] == k ? 1 : 0;
                    xk[n++] = x[i];
                }
            }
            // copyOf trims both arrays to the n rows kept.
            somme += test(TestRegressionLogistique.class, TestType.correlation, VarType.nominalBinaire, false, 2, 1,
                Arrays.copyOf(yk, n), Arrays.copyOf(xk, n)).getVObs();
        }
        assertEquals(somme, t.getVObs(), 1e-6);
        // mêmes catégories codées -1, 0, 1
        double[] decale = Arrays.stream(y).map(v -> v - 2).toArray();
        // Subtracting 2 keeps the three categories and their order.
        assertEquals(somme, test(TestRegressionLogistiqueMultinomiale.class, TestType.correlation, VarType.nominal, false, 2, 1, decale, x).getVObs(), 1e-6);
    }

    @Test
    void khiDeuxDeConformiteSansAlerteDArrondi() throws Exception {
        // Counts 40, 30, 20, 10 out of 100 equal the proportions times 100, so the statistic is 0.
        TestChiCarre t = test(TestChiCarre.class, TestType.homogeneite, VarType.nominal, false, 1, 1, new double[] {40, 30, 20, 10}, new double[] {0.4, 0.3, 0.2, 0.1});
        resume(t);
        assertEquals(0.0, t.getVObs(), 1e-9);
    }

    @Test
    void conditionNonValideeSansNull() throws Exception {
        // Nine zeros, ten tens and one 100 form a skewed two-cluster sample; the test expects a
        // failed condition, and resume still requires no "null" in the text.
        double[] bimodal = {0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 100};
        TestFisher t = test(TestFisher.class, TestType.homogeneite, VarType.quantitatif, true, 2, 1, bimodal, new double[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        String r = resume(t);
        assertFalse(t.isAllConditionsOk(), r);
    }
}
