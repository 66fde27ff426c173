/*
 * Runs a chi-square test on count tables held as one Echantillon per row. With one sample it is a
 * goodness-of-fit test of observed counts against a second row of proportions. With several
 * samples it tests homogeneity across rows. calculerVObs fills vObs, getICString turns it into
 * Cramér's V, and getddl, getVCrit and getPVal share the same degrees of freedom, c-1 or
 * (r-1)(c-1), read through a TableChiCarre that whichever of them runs first creates.
 * getConditions builds a small-sample check from the counts once and keeps it.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableChiCarre;
import Moteur.Utils;

import java.util.ArrayList;

public class TestChiCarre extends Test{

    private static final String NOM = "test chi carré";

    /**
     * Set only in the constructor when a single sample is requested; it switches the statistic,
     * the degrees of freedom, the name and the conditions to the goodness-of-fit form.
     */
    private boolean isConformite = false;

    public TestChiCarre(int nbEchantillons, CasGlobal c) {
        super(nbEchantillons, c);

        // In conformity mode a second, empty row is added for the expected proportions, so
        // getData() then holds observed counts in row 0 and proportions in row 1.
        if (nbEchantillons == 1) {
            // test de conformité
            getData().add(new Echantillon());
            isConformite = true;
        }
    }

    @Override
    public String getICString() {

        String rep = "";
        
        //Echantillon transforme le tableau d'obs en un tableau d'effectifs x_ij
        double[][] xij = new double[getData().size()][getData().get(0).size()];
        double sommeX = 0;
        for(int i = 0; i < getData().size(); i++){
            for(int j = 0; j < getData().get(0).size(); j++){
                xij[i][j] = getData().get(i).get(j);
                // en conformité, la ligne des proportions ne compte pas dans l'effectif total
                if (!isConformite() || i == 0) sommeX += xij[i][j];
            }
        }
        
        //taille minimale du tableau w-1 des effectifs x_ij
        int min = getData().size();
        // In conformity mode there are two rows, so with two or more categories min ends at 1.
        if(getData().size() > getData().get(0).size()){
            min = getData().get(0).size();
        }
        min--;

        //V de Cramer
        float V = Double.valueOf(Math.sqrt(getVObs()/sommeX/min)).floatValue();
        
        rep += "V de Cramer = " + V + "" + getVCramerInterpretation(V)+"\n";
        
        
        return rep;
    }

    @Override
    public String getNomTable() {

        // The table is created on first use here and in the other table readers, so any of them
        // may be called first.
        if (table == null)
            table = new TableChiCarre();
        return getTable().toString();
    }

    public boolean isConformite() {
		return isConformite;
	}

	@Override
    public void calculerVObs() {
        if (table == null)
            table = new TableChiCarre();
        
        
        
        //Echantillon transforme le tableau d'obs en un tableau d'effectifs x_ij
        double[][] xij = new double[getData().size()][getData().get(0).size()];
        double sommeX = 0;
        for(int i = 0; i < getData().size(); i++){
            for(int j = 0; j < getData().get(0).size(); j++){
                xij[i][j] = getData().get(i).get(j);
                sommeX += xij[i][j];
            }
        }
        
        
        // Goodness of fit sums (observed - p·N)² / (p·N) over categories, where N is the total of
        // row 0 only; e.g. observed [30, 70] with proportions [0.5, 0.5] gives N = 100, expected
        // 50 each and vObs = 400/50 + 400/50 = 16.
        if (isConformite()) {
        	//r = 2 lignes, c = nb de colonnes
        	// test sur un vecteur de proportions
        	vObs = 0.0;
            // The first loop summed both rows, so N is reset and recomputed from the observed
            // counts alone.
            sommeX = 0;
            
            //premier vecteur v1 d'effectifs
        	for(int j = 0; j < getData().get(0).size(); j++){
                xij[0][j] = getData().get(0).get(j);
                sommeX += xij[0][j];
            }
        	//second vecteur d'effectifs (proportions)
        	double checkSum = 0;
        	for(int j = 0; j < getData().get(1).size(); j++){
                xij[1][j] = getData().get(1).get(j);
                checkSum += xij[1][j];
            }
        	// This only warns, past rounding. The statistic is still computed with the proportions as given.
        	if (Math.abs(checkSum - 1.0) > 1e-9) Utils.PopDialog("Attention : la somme des proportions vaut "+checkSum);
        	
        	for(int j = 0; j < getData().get(0).size(); j++){
                // A proportion of 0 in any category makes this term divide by zero.
                vObs+=(xij[0][j]-xij[1][j]*sommeX)*(xij[0][j]-xij[1][j]*sommeX)/xij[1][j]/sommeX;
            }
        	
        } else {
        
	        // xi0 holds each row's total.
	        double[] xi0 = new double[getData().size()];
	        for(int i = 0; i < getData().size(); i++){
	            for(int j = 0; j < getData().get(0).size(); j++){
	                xi0[i]+=xij[i][j];
	            }
	        }
	        
	        // x0j holds each column's total across all rows.
	        double[] x0j = new double[getData().get(0).size()];
	        for(int j = 0; j < getData().get(0).size(); j++){
	            for(int i = 0; i < getData().size(); i++){
	                x0j[j]+=xij[i][j];
	            }
	        }
	        
	        // Expected counts under homogeneity are row total × column total / N; for [[10, 20],
	        // [30, 40]] the row totals are 30 and 70, column totals 40 and 60, N = 100, so t11 =
	        // 30·40/100 = 12.
	        double[][] tij = new double[getData().size()][getData().get(0).size()];
	        for(int i = 0; i < getData().size(); i++){
	            for(int j = 0; j < getData().get(0).size(); j++){
	                tij[i][j] = x0j[j]*xi0[i]/sommeX;
	            }
	        }
	        
	        vObs = 0.0;
	        // Pearson statistic over every cell; a row or column that sums to 0 gives an expected
	        // count of 0 and a division by zero.
	        for(int i = 0; i < getData().size(); i++){
	            for(int j = 0; j < getData().get(0).size(); j++){
	                vObs+=(xij[i][j]-tij[i][j])*(xij[i][j]-tij[i][j])/tij[i][j];
	            }
	        }
        }
        }

    @Override
    public String getNom() {
        String n, uni;
        
        if(isConformite()) {
            n = "de conformité ";
        } else {
            n = "de comparaison de "+ getData().size() + " échantillons";
        }
        
        if (isUnilateral())
            uni = "(unilatéral)";
        else
            uni = "(bilatéral)";

        return NOM+ " "+n+" "+uni;
    }
    
    @Override
    protected Double[] getddl() {
        Double[] ddl = new Double[2];
        if(isConformite()) {
            // Only slot 0 is filled; ddl[1] stays null for this one-parameter distribution.
            ddl[0] = getData().get(0).size().doubleValue() - 1;
        } else {
            ddl[0] = (getData().size() - 1) * (getData().get(0).size() - 1.0);
        }
        return ddl;
            
    }

    @Override
    public Double getVCrit() {
        //Valeur critique
        if (table == null)
            table = new TableChiCarre();
        
        if(isConformite()) {
            // Uses the same degrees of freedom as getddl, and isUnilateral always returns false
            // here.
            return table.getVCrit(getAlpha(), getData().get(0).size().doubleValue() - 1, isUnilateral());
        } else {
            return table.getVCrit(getAlpha(), (getData().size() - 1) * (getData().get(0).size() - 1.0) , isUnilateral());
        }
        
    }

    @Override
    public Double getPVal() {
        if (table == null)
            table = new TableChiCarre();
        
        if(isConformite()) {
            return table.getPVal(getVObs(), getData().get(0).size().doubleValue() - 1, isUnilateral());
        } else {
            return table.getPVal(getVObs(), (getData().size() - 1) * (getData().get(0).size() - 1.0), isUnilateral());
        }
        
    }
    @Override
    public Boolean isUnilateral() {
        return false;
    }

    @Override
    public ArrayList<Test> getConditions() {
        // Built once and cached in conditions, so the size check keeps the counts present at the
        // first call.
        if (conditions == null) {
            conditions = new ArrayList<Test>();
            TestTailleEchantillonPetit tep = new TestTailleEchantillonPetit(cas);
            
            // In conformity mode only the observed counts of row 0 go into the small-sample test,
            // not the proportions; otherwise every cell of every row is flattened into its single
            // row.
            if(isConformite()) {
                for(int j = 0; j < getData().get(0).size(); j++) {
                    tep.getData().get(0).add(getData().get(0).get(j));
                }
            } else {
                for (int i = 0; i < getData().size(); i++) {
                    for (int j = 0; j < getData().get(i).size(); j++)
                        tep.getData().get(0).add(getData().get(i).get(j));
                }
            }
            conditions.add(tep);
        }
        return conditions;
    }

    @Override
    public boolean isProportion() {
        return(true);
    }
    
    @Override
    public String getAlternative() {
        // Several samples outside conformity mode get the Fisher suggestion; every other case uses
        // the parent's text.
        if(getData().size() > 1 && !isConformite()){
            return "Vérifiez la taille des échantillons. \n\nSi les échantillons sont trop petits, ils faut se tourner vers un test de Fisher de comparaison de proportions.";
        }
        else {
            return super.getAlternative();
        }
    }
    
    @Override
    public Boolean isIndependant() {
        return true;
    }

    @Override
    public CasGlobal.VarType getVarType() {
        // Falls back to nominal when the case has no variable type set, and to homogeneity for the
        // test type below.
        if(cas.getVarType() == null) {
            return CasGlobal.VarType.nominal;
        } else {
            return cas.getVarType();
        }
    }

    @Override
    public CasGlobal.TestType getTestType() {
        if(cas.getTestType() == null) {
            return CasGlobal.TestType.homogeneite;
        } else {
            return cas.getTestType();
        }
    }
}
