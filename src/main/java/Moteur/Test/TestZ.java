/*
 * Runs a z-test on quantitative data in one of three modes chosen by the constructor: one sample
 * against a known mean, two independent samples, or two paired samples. The flags isConformite and
 * isIndependant pick the branch in every mode-dependent method. calculerVObs must run first, since
 * it stores the absolute z statistic in vObs, which getCoefCorrel and getPVal then read. getVCrit,
 * getPVal, getNomTable and calculerVObs each create the normal table on first use if it is still
 * null. getICString formats means and confidence intervals as text, and getConditions builds,
 * once, the normality, sample-size and variance tests the z-test relies on.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableNormale;

import java.util.ArrayList;

public class TestZ extends Test{
    private static final String NOM_C = "z-test de conformité d'une moyenne";
    private static final String NOM_I = "z-test de comparaison de moyennes pour échantillons indépendants";
    private static final String NOM_A = "z-test de comparaison de moyennes pour échantillons appariés";

    /**
     * Known mean for the conformity mode; the two-sample constructor leaves it null and only the
     * conformity branch of calculerVObs reads it.
     */
    private Double m0;
    /**
     * Known standard deviation; when null, getSigma falls back to the sample's getDevStand value.
     */
    private Double sigma0;
    /**
     * isConformite is true only in the one-sample constructors, which also force isIndependant to
     * false, so the paired branch runs only when both flags are false.
     */
    private final Boolean isIndependant;
    private boolean isConformite;

    /**
     * Two-sample form, where independant selects independent versus paired samples; sigma0 is not
     * assigned here and keeps its default null.
     */
    public TestZ(boolean independant, CasGlobal c){
        super(2, c);
        m0 = null;
        isIndependant = independant;
        isConformite = false;
    }

    /**
     * Conformity form with no known standard deviation, so the statistic uses the sample's own
     * deviation.
     */
    public TestZ(double moyenneConnue, CasGlobal c){
        super(1, c);
        m0 = moyenneConnue;
        sigma0 = null;
        isIndependant = false;
        isConformite = true;
    }

    public TestZ(double moyenneConnue, double ecartTypeConnu, CasGlobal c){
        super(1, c);
        m0 = moyenneConnue;
        sigma0 = ecartTypeConnu;
        isIndependant = false;
        isConformite = true;
    }

    @Override
    public String getCoefCorrelName() { return "eta² = "; }

    @Override
    public String getEffetTailleInterpretation(double x){ return Test.getEtaCarreInterpretation(x); }

    /**
     * Eta² is z²/(z² + df), with df = n−1 for one-sample or paired data and n1+n2−2 for
     * independent samples; z = 2 and n = 25 give 4/(4+24) ≈ 0.167.
     */
    @Override
    public Double getCoefCorrel(){
        if (!isIndependant)
            return vObs * vObs / (vObs * vObs + getData().get(0).size() - 1.);
        else
            return vObs * vObs / (vObs * vObs + getData().get(0).size() + getData().get(1).size() - 2.);
    }

    @Override
    public String getICString(){
        String rep = "";
        float mu, sigma, racN;
        if(isConformite){
            mu = getData().get(0).getMoyenne().floatValue();
            sigma = getData().get(0).getEcartType().floatValue();
            // The half-width divides by sqrt(n−1) and uses getEcartType, not sigma0; the interval
            // is centred on the sample mean, not on m0.
            racN = Double.valueOf(Math.sqrt(getData().get(0).size() - 1)).floatValue();
            rep += "Moyenne = " + mu + " ; écart-type = " + sigma + " ; taille de l'échantillon = " + getData().get(0).size() + "\n";
            // The critical value depends on getAlpha and on isUnilateral.
            float zAlpha = getVCrit().floatValue();
            rep += "Intervalle de confiance de la moyenne de l'échantillon (seuil alpha = " + (getAlpha().floatValue()*100) + "%) : [";
            float Binf = mu - zAlpha * sigma / racN;
            rep += "" + Binf + ";";
            float Bsup = mu + zAlpha * sigma / racN;
            rep += "" + Bsup + "]\n";
        }
        else if (isIndependant){
            mu = getData().get(0).getMoyenne().floatValue();
            sigma = getData().get(0).getEcartType().floatValue();
            float N1 = getData().get(0).size().floatValue();
            racN = Double.valueOf(Math.sqrt(N1 - 1)).floatValue();
            rep += "Echantillon 1 : moyenne = " + mu + " ; écart-type = " + sigma + " ; taille = " + N1 + "\n";
            // zAlpha is read once and reused for sample 2 and for the difference.
            float zAlpha = getVCrit().floatValue();
            rep += "Intervalle de confiance de la moyenne de l'échantillon 1 (seuil alpha = " + (getAlpha().floatValue()*100) + "%) : [";
            float Binf = mu - zAlpha * sigma / racN;
            rep += "" + Binf + ";";
            float Bsup = mu + zAlpha * sigma / racN;
            rep += "" + Bsup + "]\n";

            mu = getData().get(1).getMoyenne().floatValue();
            sigma = getData().get(1).getEcartType().floatValue();
            float N2 = getData().get(1).size().floatValue();
            racN = Double.valueOf(Math.sqrt(N2 - 1)).floatValue();
            rep += "Echantillon 2 : moyenne = " + mu + " ; écart-type = " + sigma + " ; taille = " + N2 + "\n";
            rep += "Intervalle de confiance de la moyenne de l'échantillon 2 (seuil alpha = " + (getAlpha().floatValue()*100) + "%) : [";
            Binf = mu - zAlpha * sigma / racN;
            rep += "" + Binf + ";";
            Bsup = mu + zAlpha * sigma / racN;
            rep += "" + Bsup + "]\n";

            mu = getData().get(0).getMoyenne().floatValue() - getData().get(1).getMoyenne().floatValue();
            // Pooled standard error sqrt((N1·s1² + N2·s2²)/(N1+N2−2) · (1/N1 + 1/N2)); it is
            // already scaled by sample size, so the bounds below do not divide by racN.
            sigma = Double.valueOf(Math.sqrt(((N1 * getData().get(0).getEcartType().floatValue() * getData().get(0).getEcartType().floatValue() + N2 * getData().get(1).getEcartType().floatValue() * getData().get(1).getEcartType().floatValue()) / (N1 + N2 - 2)) * (1f/N1 + 1f/N2)))
                    .floatValue();
            rep += "Différence des 2 échantillons : moyenne = " + mu + "\n";
            rep += "Intervalle de confiance de la moyenne de la différence entre les 2 échantillons (seuil alpha = " + (getAlpha().floatValue()*100) + "%) : [";
            Binf = mu - zAlpha * sigma;
            rep += "" + Binf + ";";
            Bsup = mu + zAlpha * sigma;
            rep += "" + Bsup + "]\n";
        }
        else{ /**tests de comparaison de moyennes appariées**/
            Echantillon ech = new Echantillon();
            double[] data1 = getData().get(0).getEchantillonVector();
            rep += "Echantillon 1 : moyenne = " + getData().get(0).getMoyenne() + " ; écart-type = " + getData().get(0).getEcartType() + "\n";
            double[] data2 = getData().get(1).getEchantillonVector();
            rep += "Echantillon 2 : moyenne = " + getData().get(1).getMoyenne() + " ; écart-type = " + getData().get(1).getEcartType() + "\n";
            // Subtracts sample 2 from sample 1 element by element over sample 1's length, so
            // sample 2 must be at least as long; the differences then fill a fresh Echantillon
            // whose mean and deviation give the interval.
            for (int i = 0; i < data1.length; i++){
                data1[i] -= data2[i];
            }
            ech.setVectorData(data1);
            mu = ech.getMoyenne().floatValue();
            sigma = ech.getEcartType().floatValue();
            racN = Double.valueOf(Math.sqrt(ech.size() - 1)).floatValue();
            rep += "Différence des 2 échantillons : moyenne = " + mu + " ; écart-type = " + sigma + " ; taille = " + getData().get(0).size() + "\n";
            float zAlpha = getVCrit().floatValue();
            rep += "Intervalle de confiance de la moyenne de la différence entre les 2 échantillons (seuil alpha = " + (getAlpha().floatValue()*100) + "%) : [";
            float Binf = mu - zAlpha * sigma/ racN;
            rep += "" + Binf + ";";
            float Bsup = mu + zAlpha * sigma / racN;
            rep += "" + Bsup + "]\n";
        }

        return rep;
    }

    @Override
    public String getNomTable() {
        // Creates the normal table lazily so the name is available before any statistic is
        // computed.
        if (table == null) { table = new TableNormale(); }
        return getTable().toString();
    }

    public void setM0(Double moyenne){
        m0 = moyenne;
    }

    private Double getM0(){ return m0; }

    public void setSigma0(Double sigma){ sigma0 = sigma; }

    /**
     * Prefers the known deviation set through the constructor or setSigma0, otherwise the first
     * sample's getDevStand.
     */
    private Double getSigma(){
        if (sigma0 != null)
            return sigma0;
        return getData().get(0).getDevStand();
    }

    @Override
    public void calculerVObs() {
        if (table == null){ table = new TableNormale(); }
        if (!isConformite) {
            if (isIndependant) {
                // Unpooled standard error sqrt(s1²/n1 + s2²/n2); means 10 and 8 with s = 2 and 4
                // and n = 16 each give sqrt(0.25 + 1) ≈ 1.118, so z ≈ 1.789.
                double m12 = getData().get(0).getMoyenne() - getData().get(1).getMoyenne();
                double sigma1 = getData().get(0).getDevStand();
                double sigma2 = getData().get(1).getDevStand();
                double n1 = getData().get(0).size();
                double n2 = getData().get(1).size();
                vObs = Math.abs(m12 / Math.sqrt((sigma1 * sigma1) / n1 + (sigma2 * sigma2) / n2));
            } else {
                // For equal-length samples the difference of means equals the mean of pairwise
                // differences, so m12 serves as the centre of the squared deviations summed below.
                double m12 = getData().get(0).getMoyenne() - getData().get(1).getMoyenne();
                double n = getData().get(0).size();
                double somme = 0;
                for (int i = 0; i < getData().get(0).size(); i++) {
                    double di = getData().get(0).get(i) - getData().get(1).get(i);
                    somme += (di-m12) * (di-m12);
                }
                // Standard error of the mean difference is sqrt(sum/n/(n−1)); n = 1 makes the
                // divisor zero.
                vObs = Math.abs(m12 / Math.sqrt((somme/n) / (n-1)));
            }
        }
        else { //comparaison avec une moyenne théorique
            // Mean 12, m0 = 10, n = 25 and sigma = 5 give |2·5/5| = 2; every branch stores vObs as
            // an absolute value.
            double m12 = getData().get(0).getMoyenne() - getM0();
            double n = getData().get(0).size();
            vObs = Math.abs((m12 * Math.sqrt(n)) / getSigma());
        }
    }

    @Override
    public String getNom() {
        String nom;
        if (!isConformite){
            if (isIndependant){
                nom = NOM_I;
            } else {
                nom = NOM_A;
            }
        } else {
            nom = NOM_C;
        }
        String uni;
        // The label reflects isUnilateral, which defaults to bilateral.
        if (isUnilateral())
            uni = "(unilatéral)";
        else
            uni = "(bilatéral)";
        return nom + " " + uni;
    }

    @Override
    public Boolean isUnilateral(){
        // A null isUnilateral field is replaced by false and kept, so later calls and the table
        // lookups all see a bilateral test.
        if (isUnilateral == null)
            isUnilateral = false;
        return isUnilateral;
    }

    @Override
    public Double getVCrit() {
        if (table == null){ table = new TableNormale(); }
        // Critical value from the normal table at getAlpha(), with the fixed argument 1 and the
        // tail choice from isUnilateral.
        return table.getVCrit(getAlpha(), 1d, isUnilateral());
    }

    @Override
    public Double getPVal() {
        if (table == null){ table = new TableNormale(); }
        // Uses the absolute statistic from getVObs, so calculerVObs must have run first.
        return table.getPVal(getVObs(), 1d, isUnilateral());
    }

    @Override
    public ArrayList<Test> getConditions() {
        // Built only on the first call and cached, so later calls return the same list even if the
        // data changed since.
        if (conditions == null) {
            conditions = new ArrayList<>();
            // Paired samples give their differences to one normality test and one size test. Both
            // samples are read up to the size of sample 1, so they must have equal lengths.
            if (!isConformite && !isIndependant) {
                Test t = getTestNormalite();
                TestTailleEchantillonGrand n = new TestTailleEchantillonGrand(cas);
                for (int j = 0; j < getData().get(0).size(); j++){
                    t.getData().get(0).add(getData().get(0).get(j) - getData().get(1).get(j));
                    n.getData().get(0).add(getData().get(0).get(j) - getData().get(1).get(j));
                }
                conditions.add(t);
                conditions.add(n);
            } else {
                // One normality test and one size test per sample, in sample order, each filled
                // with that sample's values.
                for (int i = 0; i < getData().size(); i++) {
                    Test t = getTestNormalite();
                    TestTailleEchantillonGrand n = new TestTailleEchantillonGrand(cas);
                    for (int j = 0; j < getData().get(i).size(); j++){
                        t.getData().get(0).add(getData().get(i).get(j));
                        n.getData().get(0).add(getData().get(i).get(j));
                    }
                    conditions.add(t);
                    conditions.add(n);
                }
                // Independent samples also need a variance test, with sample i's values added to
                // data slot i of that test.
                if (!isConformite && isIndependant){
                    Test f = getTestVariances();
                    for (int i = 0; i < getData().size(); i++) {
                        for (int j = 0; j < getData().get(i).size(); j++) {
                            f.getData().get(i).add(getData().get(i).get(j));
                        }
                    }
                    conditions.add(f);
                }
            }
        }
        return conditions;
    }

    @Override
    public boolean isProportion() {
        return false;
    }

    @Override
    public String getInfo() { return super.getInfo(data.size() == 1 ? null : isIndependant); }

    @Override
    public String getAlternative() {
        // Each mode returns its own advice on alternative tests when the conditions fail.
        if (isConformite)
            return "Vérifiez la taille de l'échantillon.\n\nSi la condition de normalité n'est pas vérifiée, il faut s'orienter vers un test de " +
                    "conformité non paramétrique pour variables qualitatives ordinales (Wilcoxon, Kolmogorov-Smirnov, test binomial)";
        if (isIndependant)
            return  "Vérifiez la taille des échantillons.\n" +
                    "\nSi seule la condition d'égalité des variances n'est pas validée, " +
                    "il faut s'orienter vers le test t de Welsh. Sinon, il faut s'orienter vers un test non-paramétrique pour variables qualitatives ordinales" +
                    " (U de Mann-Whitney, Kolmogorov-Smirnov, Kruskal-Wallis).";
        return "Vérifiez la taille des échantillons.\n" +
                "\nSi la condition de normalité n'est pas vérifiée, il faut s'orienter vers un test non paramétrique pour variables qualitatives" +
                " ordinales (Wilcoxon, Friedman)";
    }

    @Override
    public Boolean isIndependant() {
        return isIndependant;
    }

    /**
     * Variable type and test type are fixed whatever the mode.
     */
    @Override
    public CasGlobal.VarType getVarType() {
        return CasGlobal.VarType.quantitatif;
    }

    @Override
    public CasGlobal.TestType getTestType() {
        return CasGlobal.TestType.homogeneite;
    }
}
