/*
 * Computes Cochran's Q for k paired binary samples: each sample is a row of 0/1 values and each
 * column one subject seen under every condition. calculerVObs builds Q from row and column totals.
 * getVCrit and getPVal read a TableChiCarre with k-1 degrees of freedom. getICString turns the
 * same statistic into Cramér's V.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableChiCarre;

import java.util.ArrayList;

public class TestCochran extends Test{

    private static final String NOM1 = "test Q de Cochran pour";
    private static final String NOM2 = "échantillons appariés";


    public TestCochran(int nbEchantillons, CasGlobal c) {
        super(nbEchantillons, c);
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
                sommeX += xij[i][j];
            }
        }
        
        //taille minimale du tableau w-1 des effectifs x_ij
        int min = getData().size();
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

        if (table == null)
            table = new TableChiCarre();
        return getTable().toString();
    }

    @Override
    public void calculerVObs() {
        if (table == null)
            table = new TableChiCarre();
        
        //Echantillon transforme le tableau d'obs en un tableau d'effectifs x_ij
        double[][] xij = new double[getData().size()][getData().get(0).size()];
        double[] xi0 = new double[getData().size()];
        double Sxi02 = 0;
        double sommeX = 0;
        for(int i = 0; i < getData().size(); i++){
            for(int j = 0; j < getData().get(0).size(); j++){
                xij[i][j] = getData().get(i).get(j);
                sommeX += xij[i][j];
            }
        }
        
        
        // xi0 holds each sample's number of successes and Sxi02 the sum of their squares.
        for(int i = 0; i < getData().size(); i++){
            for(int j = 0; j < getData().get(0).size(); j++){
                xi0[i]+=xij[i][j];
            }
            Sxi02+=xi0[i]*xi0[i];
        }
        
        double[] x0j = new double[getData().get(0).size()];
        double Sx0j2 = 0;
        // x0j holds each subject's total across the k samples and Sx0j2 the sum of their squares.
        for(int j = 0; j < getData().get(0).size(); j++){
            for(int i = 0; i < getData().size(); i++){
                x0j[j]+=xij[i][j];
            }
            Sx0j2+=x0j[j]*x0j[j];
        }
        
        double k = getData().size();
        // Q = (k-1)(k·Σx_i0² - N²) / (k·N - Σx_0j²); e.g. k = 3 with rows [1,1], [1,0], [0,0]
        // gives row totals 2, 1, 0, column totals 2, 1, N = 3 and Q = 2·(15-9)/(9-5) = 3. If every
        // subject scores all 0 or all 1, the denominator is 0.
        vObs = (k-1)*(k*Sxi02-sommeX*sommeX)/(k*sommeX-Sx0j2);

    }

    @Override
    public String getNom() {
        return NOM1 + " " + getData().size() +  " " + NOM2;
    }

    @Override
    public Double getVCrit() {
        //Valeur critique
        if (table == null)
            table = new TableChiCarre();
        // Degrees of freedom k-1 match getddl and getPVal; the two-sided flag is always false.
        return table.getVCrit(getAlpha(), getData().size() - 1.0, isUnilateral());
    }

    @Override
    protected Double[] getddl() {
        Double[] ddl = new Double[2];

        ddl[0] = getData().size() - 1.0;
        return ddl;
    }

    @Override
    public Double getPVal() {
        if (table == null)
            table = new TableChiCarre();
        return table.getPVal(getVObs(), getData().size() - 1.0, isUnilateral());
    }

    @Override
    public Boolean isUnilateral() {
        return false;
    }

    @Override
    public ArrayList<Test> getConditions() {
        // Returns null rather than a list, so no condition tests are attached to this test.
        return null;
    }

    @Override
    public boolean isProportion() {
        return false;
    }

    @Override
    public Boolean isIndependant() {
        return false;
    }

    @Override
    public CasGlobal.VarType getVarType() {
        return CasGlobal.VarType.nominalBinaire;
    }

    @Override
    public CasGlobal.TestType getTestType() {
        return CasGlobal.TestType.homogeneite;
    }

}
