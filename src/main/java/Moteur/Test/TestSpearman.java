/*
 * Runs a Spearman rank-correlation test between two paired samples and formats its result.
 * calculerVObs gets rho from Apache Commons Math and turns its distance from the reference value
 * getR0() into a t-type statistic. getVCrit and getPVal read that statistic against a Student
 * table with n-2 degrees of freedom, where n is the size of the first sample. getICString builds a
 * confidence interval for rho through the Fisher z-transform. getStringResume puts the name, the
 * statistics, the interval and the p-value into one text block.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableStudent;
import Moteur.Utils;

import java.util.ArrayList;

import org.apache.commons.math3.stat.correlation.SpearmansCorrelation;

public class TestSpearman extends Test {

    //------------------------------------------------------------------------------------------------------------ 0. ATTRIBUTS

    private static final String NOM = "test de corrélation de Spearman";

    //------------------------------------------------------------------------------------------------------------ 1. CONSTRUCTEUR

    public TestSpearman(CasGlobal c){
        // The test always works on exactly two samples, which the rest of the class reads as
        // getData().get(0) and getData().get(1).
        super(2,c);

    }

    //------------------------------------------------------------------------------------------------------------ 2. METHODES

    /**
     * Retourne la chaine de caractère correspondante à l'intervalle de confiance du coefficient de Spearman.
     * @return ICString
     */
    @Override
    public String getICString() {
        String rep = "";

        // Fisher z-transform, atanh(rho): for rho = 0.5, z = 0.5*ln(1.5/0.5) = 0.549; rho of
        // exactly 1 or -1 makes the logarithm infinite.
        double z = 0.5 * Math.log((1+getCoefCorrel())/(1-getCoefCorrel()));

        // The Student critical value serves as the interval's multiplier, and the standard error
        // 1/sqrt(n-3) needs at least four observations to be finite.
        double t = getVCrit();
        double s = 1.0/Math.sqrt(getData().get(0).size() - 3);

        double z1 = z - t*s;
        double z2 = z + t*s;

        rep += "Intervalle de confiance du coefficient rho (seuil alpha = " + getAlpha().floatValue()*100.0F + "%) : [";
        // Each bound is mapped back with tanh; with z = 0.549, s = 1/3 (n = 12) and a multiplier
        // of 2, the bounds are tanh(-0.118) ≈ -0.117 and tanh(1.216) ≈ 0.838.
        float Binf = Double.valueOf((Math.exp(2*z1)-1)/(Math.exp(2*z1)+1)).floatValue();
        rep += Binf + ";";
        float Bsup = Double.valueOf((Math.exp(2*z2)-1)/(Math.exp(2*z2)+1)).floatValue();
        rep += Bsup + "]\n";

        return rep;
    }

    @Override
    public String getStringResume(int decalage, boolean isDetaille){
        String rep = "";
        String d = "";
        // For nested summaries the prefix is decalage-1 spaces followed by "- ", so decalage 3
        // gives "  - ".
        if (decalage > 0){
            for (int i=0; i<decalage-1; i++){
                d += " ";
            }
            d += "- ";
        }
        rep += d + getNom();
        if (getNomTable() != null){
            rep += " ; " + getNomTable();
        }
        rep += "\n";
        // Only the top-level summary gets a dashed underline, and its count includes the trailing
        // newline.
        if (decalage == 0){
            int count = rep.length();
            for (int i=0; i<count; i++){
                rep += "-";
            }
            rep += "\n";
        }
        if (isDetaille){
            if (getddls() != null){
                rep += d + "ddl : " + getddls();
                if (getVCrit() != null){
                    rep += "  -  ";
                }else {
                    rep += "\n";
                }
            }
            if (getVCrit() != null){
                rep += "vCrit = " + getVCrit().floatValue();
                if (getVObs() != null){
                    rep += "  -  ";
                }else {
                    rep += "\n";
                }
            }
            if (getVObs() != null){
                rep += "vObs = " + getVObs().floatValue() + "\n";
            }
        }
        if (getCoefCorrel() != null){
            float rho = getCoefCorrel().floatValue();
            rep += "rho = " + rho + " (rho² = " + rho*rho +")\n";
        }
        if(getICString() != null){
            rep += getICString();
        }
        if (getPVal() != null){
            rep += d + "pVal = " + getStringPVal() + "\n";
        }
        if (isDetaille){
            // Turned off before the conditions are listed, so nested condition summaries come out
            // in short form.
            isDetaille=false;
            if (getConditions() != null){
                rep += "\nConditions :\n------------\n";
                for (int i=0; i<getConditions().size(); i++){
                    rep += d + getConditions().get(i).getStringResume(decalage+1,isDetaille) + "\n";
                }
                if (isAllConditionsOk()){
                    rep += "Toutes les conditions sont validées\n";
                }else {
                    rep += getAlternative() +"\n";
                }
            }

            // Exceptions from outlier detection or the post-hoc step are shown to the user through
            // a popup, and the text built so far is still returned.
            try {

                if (isDonneeAberrante()){
                    rep += "\n" + donneeAberrante;
                }

                if (testPostHoc() != null){
                    rep += "\nPostHoc :\n---------\n";
                    rep += d + getStringTestPostHoc() + "\n";
                }

            }catch(Exception e){
                Utils.PopDialog(e.getMessage());
            }
        }
        return rep;
    }

    //------------------------------------------------------------------------------------------------------------ 3. OVERRIDE

    @Override
    public ArrayList<Test> getConditions() {
        return null;
    }

    @Override
    public void calculerVObs() {

        SpearmansCorrelation s = new SpearmansCorrelation();
        double rS = s.correlation(getData().get(0).getEchantillonVector(),getData().get(1).getEchantillonVector());

        // t-type statistic |rS - r0| * sqrt((n-2)/(1-rS²)); with rS = 0.6, r0 = 0 and n = 12 it
        // gives 0.6*sqrt(10/0.64) ≈ 2.37.
        vObs = Math.abs(rS-getR0().doubleValue())*Math.sqrt((getData().get(0).size()-2.0)/(1-rS*rS));
    }

    @Override
    public String getNom() {
        String uni = "";
        if (isUnilateral()){
            uni = "(unilatéral)";
        }else {
            uni = "(bilatéral)";
        }
        return NOM + " " + uni;
    }

    @Override
    public Double getVCrit() {
        // The Student table is created on first use and shared by getVCrit, getPVal and
        // getNomTable.
        if (table == null){
            table = new TableStudent();
        }
        return table.getVCrit(getAlpha(),getData().get(0).size()-2.0,isUnilateral());
    }

    @Override
    public Double getPVal() {
        if (table == null){
            table = new TableStudent();
        }
        return table.getPVal(getVObs(),getData().get(0).size()-2.0,isUnilateral());
    }

    @Override
    public String getNomTable() {
        if (table == null){
            table = new TableStudent();
        }
        return getTable().toString();
    }

    @Override
    public Boolean isUnilateral() {
        // When no side has been set, the test is two-sided, and that default is stored in the
        // field.
        if (isUnilateral == null){
            isUnilateral = false;
        }
        return isUnilateral;
    }

    @Override
    public boolean isProportion() {
        return false;
    }

    @Override
    public Double getCoefCorrel() {
        // rho is recomputed from both sample vectors on every call, including the calls made by
        // getICString and getStringResume.
        SpearmansCorrelation s = new SpearmansCorrelation();
        double rS = s.correlation(getData().get(0).getEchantillonVector(),getData().get(1).getEchantillonVector());
        return rS;
    }

    @Override
    public boolean isCorrelation() {
        return true;
    }

    @Override
    public CasGlobal.TestType getTestType() {
        return CasGlobal.TestType.correlation;
    }

    @Override
    public CasGlobal.VarType getVarType() {
        return CasGlobal.VarType.ordinal;
    }

    @Override
    public Boolean isIndependant() {
        return false;
    }
}
