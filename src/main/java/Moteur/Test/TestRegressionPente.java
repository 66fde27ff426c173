package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableStudent;
import Moteur.Utils;

import java.util.ArrayList;

import org.apache.commons.math3.stat.regression.SimpleRegression;

/**
 * <b>Test sur la pente a d'une droite de régression linéaire.</b>
 * <br><br>
 * <p>
 *     Permet d'évaluer si la pente d'une droite de régression linéraire
 *     calculée sur un échantillon de données d'une variable obéit à une
 *     équation connue de la forme y = a . x + b
 * </p>
 * <p>
 *     <b>INFORMATIONS :</b><br>
 *     <ul>
 *         <li>
 *             <b>ddl :</b> N-2
 *         </li>
 *         <li>
 *             <b>R0 :</b> a0
 *         </li>
 *         <li>
 *             <b>Coefficient de corrélation :</b> a
 *         </li>
 *         <li>
 *             <b>Intervalle de confiance :</b> [a - IC ; a + IC]
 *         </li>
 *         <li>
 *             <b>Independant :</b> oui
 *         </li>
 *         <li>
 *             <b>Proportion :</b> non
 *         </li>
 *         <li>
 *             <b>unilatéral :</b> oui OU non
 *         </li>
 *         <li>
 *             <b>type de variables :</b> deux variables quantitatives
 *         </li>
 *         <li>
 *             <b>nom du test :</b> test sur la pente d'une droite de régression
 *         </li>
 *         <li>
 *             <b>nom de la table :</b> loi de student
 *         </li>
 *     </ul>
 * </p>
 * <p>
 *     <b>DESCRIPTION :</b> <br>
 *     <br><br>
 *     Soient x et y deux variables aléatoires.
 *     On calcule sur un échantillon les statistiques sb2, N et la droite de régression y = a.x + b
 *     Soit a0 une valeur connue de a. On cherche à montrer que l'échantillon a été tiré
 *     dans une population où a = a0. Autrement dit, on teste l'écart
 *     entre a et a0 contre l'erreur standard associée à la statistique b.
 *     <br><br>
 *     On suppose que l'erreur standard de b suit la loi de student.
 * </p>
 * <p>
 *     <b>CONDITIONS :</b> <br>
 *     <br><br>
 *     Chaque échantillon doit suivre une loi normale.
 * </p>
 * <p>
 *     <b>RESTRICTIONS :</b> <br>
 *     <br><br>
 *     Ce test doit possèder exactement 2 échantillons.
 * </p>
 */

public class TestRegressionPente extends Test{
    private static final String NOM = "test sur la pente d'une droite de régression";

    private Double aReg, bReg, rReg, ICa;

    public TestRegressionPente(CasGlobal c) {
        super(2, c);
    }

    /**
     * Reads aReg and ICa, which only getCoefCorrel fills. Calling this first fails when the null
     * values are unboxed. The interval is aReg ± ICa.
     */
    @Override
    public String getICString(){
        String rep = "";

        rep += "Intervalle de confiance de la pente (seuil alpha = "+this.getAlpha().floatValue()*100+"%) : [";
        float Binf = Double.valueOf(this.aReg-this.ICa).floatValue();
        rep += ""+Binf+";" ;
        float Bsup = Double.valueOf(this.aReg+this.ICa).floatValue();
        rep += ""+Bsup+"]\n";

        return rep;
    }

    @Override
    public ArrayList<Test> getConditions() {
        // Built once and cached: one normality test per sample, each getting a copy of that
        // sample's values. Data changed after the first call is not reflected.
        if(conditions == null){
            conditions = new ArrayList<>();

            for(int i = 0 ; i < getData().size(); i++){
                Test t = this.getTestNormalite();

                for(int j = 0; j < getData().get(i).size(); j++){
                    t.getData().get(0).add(getData().get(i).get(j));
                }
                conditions.add(t);
            }
        }
        return conditions;
    }

    @Override
    public boolean isProportion() {
        return false;
    }

    @Override
    public boolean isCorrelation() {
        return true;
    }

    /**
     * Sample 0 is x and sample 1 is y, paired by index. Sample 1 needs at least as many values as
     * sample 0, because the loop runs over the size of sample 0.
     */
    @Override
    public void calculerVObs() {
        // PREPARATION DONNEES
        SimpleRegression s = new SimpleRegression();
        for(int i = 0; i < getData().get(0).size(); i++){
            s.addData(getData().get(0).get(i), getData().get(1).get(i));
        }

        // RECUPERATION DONNEES
        double b = s.getSlope();
        double sy = getData().get(1).getDevStand();
        double sx = getData().get(0).getDevStand();
        double N = getData().get(0).size();

        // CALCULS PRELIMINAIRES
        double sb2 = (sy*sy/(sx*sx)-b*b)/(N-2);

        // sb2 is the variance of the slope, (sy²/sx² - b²)/(N-2), so it needs N > 2 and an x that
        // is not constant. Example: sy = 2, sx = 1, b = 1.5, N = 6 gives sb2 = 0.4375, and with a0
        // = 1, vObs = 0.5/0.661 ≈ 0.756. Only the magnitude of the gap is kept.
        vObs = Math.abs(b-this.getR0())/Math.sqrt(sb2);
    }

    @Override
    public String getNom() {
        String uni;
        if(isUnilateral()) uni = "(unilatéral)"; else uni = "(bilatéral)";

        return NOM+" "+uni;
    }

    @Override
    public Double getVCrit() {
        if(table == null){
            table = new TableStudent();
        }
        // The degrees of freedom are N-2, taken from the size of sample 0. The Student table is
        // created on first use.
        return table.getVCrit(getAlpha(), (double) getData().get(0).size()-2, this.isUnilateral());
    }

    @Override
    public Double getPVal() {
        if(table == null){
            table = new TableStudent();
        }
        return table.getPVal(getVObs(), (double) getData().get(0).size()-2, this.isUnilateral());
    }

    @Override
    public String getNomTable() {

        if(table == null){
            table = new TableStudent();
        }

        return getTable().toString();
    }

    @Override
    public Boolean isUnilateral() {
        // An unset side choice defaults to two-sided and is stored.
        if(isUnilateral == null) isUnilateral = false;

        return isUnilateral;
    }

    @Override
    public String getStringResume(int decalage, boolean isDetaille) {
        // CONSTRUCTION DE LA REPONSE
        String rep = "";

        // DECALAGE
        String d = "";
        // The indent is decalage-1 spaces followed by "- ", so decalage 3 gives "  - ".
        if(decalage > 0){
            for(int i = 0; i < decalage - 1; i++){
                d += " ";
            }
            d += "- ";
        }

        // AFFICHAGE DES INFORMATIONS GLOBALES
        rep += d+getNom();
        if(getNomTable() != null){
            rep += " ; "+getNomTable();
        }
        rep += "\n";

        // Only the top-level summary is underlined. The dash count equals the header length
        // including its newline.
        if(decalage == 0){
            int count = rep.length();
            for(int i = 0; i < count; i++){
                rep += "-";
            }
            rep += "\n";
        }

        if (isDetaille) {

            // AFFICHAGE DU DDL
            if (getddls() != null) {
                rep += d + "ddl : " + getddls();

                // SAUT
                if (getVCrit() != null) {
                    rep += "  -  ";
                } else {
                    rep += "\n";
                }
            }

            // AFFICHAGE V CRIT
            if (getVCrit() != null) {
                rep += "vCrit = " + getVCrit().floatValue();

                // SAUT
                if (getVObs() != null) {
                    rep += "  -  ";
                } else {
                    rep += "\n";
                }
            }

            // AFFICHAGE V OBS
            if (getVObs() != null) {
                rep += "vObs = " + getVObs().floatValue() + "\n";
            }
        }

        // AFFICHAGE DE LA REGRESSION
        if(getCoefCorrel() != null){
            // getCoefCorrel, called just above, refreshes the fields read here and by getICString
            // below. The "+" is added only for a positive intercept, since a negative one prints
            // its own minus sign.
            String pm = "";
            if(bReg > 0) pm = "+";
            rep += "r = "+rReg.floatValue()+" (r² = "+(rReg.floatValue()*rReg.floatValue())+")\n";
            rep += "droite d'équation y = "+aReg.floatValue()+"x "+pm+""+bReg.floatValue()+"\n";
        }

        // AFFICHAGE INTERVALLE DE CONFIANCE
        if(getICString() != null){
            rep += getICString();
        }

        // AFFICHAGE P VALEUR
        if(getPVal() != null){
            rep += d+"pVal = "+getStringPVal()+"\n";
        }

        if(isDetaille){
            // Cleared before the recursive calls, so condition summaries leave out ddl, vCrit,
            // vObs and their own conditions.
            isDetaille = false;

            // AFFICHAGE DES CONDITIONS
            if(getConditions() != null){
                rep += "\nConditions :\n------------\n";
                for(int i = 0; i < getConditions().size(); i++){
                    rep += d+getConditions().get(i).getStringResume(decalage+1, isDetaille)+"\n";
                }

                if(isAllConditionsOk()){
                    rep += "Toutes les conditions sont validées\n";
                }else{
                    rep += getAlternative()+"\n";
                }
            }

            // An exception during outlier or post-hoc detection is shown in a dialog, and the
            // summary built so far is still returned.
            try{
                if(isDonneeAberrante()) rep += "\n" + donneeAberrante;

                // AFFICHAGE DES POSTHOC
                if(testPostHoc() != null){
                    rep += "\nPostHoc :\n---------\n";
                    rep += d+getStringTestPostHoc()+"\n";
                }
            }catch(Exception e) {
                Utils.PopDialog(e.getMessage());
            }
        }

        return rep;
    }

    /**
     * Besides returning the slope, this caches the slope, intercept, r and the half-width of the
     * slope interval. getICString and getStringResume read those fields, so this must run before
     * them. The commons-math interval needs 0 < alpha < 1.
     */
    @Override
    public Double getCoefCorrel() {
        // PREPARATION DONNEES
        SimpleRegression s = new SimpleRegression();
        for(int i = 0; i < getData().get(0).size(); i++){
            s.addData(getData().get(0).get(i), getData().get(1).get(i));
        }

        // Récupération des données
        ICa = s.getSlopeConfidenceInterval(getAlpha());
        rReg = s.getR();
        bReg = s.getIntercept();
        aReg = s.getSlope();
        return s.getSlope();
    }

    @Override
    public String getCoefCorrelName(){return "Pente a =";}

    @Override
    public String getR0Name(){return "Pente a0 =";}

    @Override
    public Boolean isIndependant() {
        return true;
    }

    @Override
    public CasGlobal.VarType getVarType(){
        return CasGlobal.VarType.quantitatif;
    }

    @Override
    public CasGlobal.TestType getTestType() {
        return CasGlobal.TestType.correlation;
    }

    @Override
    public String generateAlert() {
        // RECHERCHE POINT ABERRANT
        TestCookDistance t = new TestCookDistance(cas.getNbEchant(), cas);
        for(int i = 0; i < getData().size(); i++){
            for(int j = 0; j < getData().get(i).size(); j++){
                t.getData().get(i).add(getData().get(i).get(j));
            }
        }

        if(t.isRejetH0()){
            // The Cook test's getCoefCorrel is taken as a 1-based measurement number, then shifted
            // to 0-based to read every sample at that position.
            int index = t.getCoefCorrel().intValue()-1;
            String vector = ""+t.getData().get(0).get(index);
            for(int i = 1; i < getData().size(); i++){
                vector += " ; "+t.getData().get(i).get(index);
            }
            return "valeur aberrante détectée (test de la distance de Cook), mesure n°"+(index+1)+" : ( "+vector+" )";
        }

        return null;
    }
}
