/*
 * Runs Mood's median test on several independent samples. calculerVObs finds the grand median of
 * all values, counts per sample how many lie above it and how many do not, and stores the
 * chi-square statistic of that 2 × k table in vObs. getPVal and getVCrit compare it to a
 * chi-square table with k - 1 degrees of freedom. The observed counts are kept in tableCont so
 * getConditions can check them for small sizes, and testPostHoc runs pairwise Mann-Whitney tests
 * with the same rank scaling and ajustementHolm call as the Kruskal-Wallis test.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableChiCarre;

import java.util.ArrayList;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.apache.commons.math3.stat.ranking.NaturalRanking;

/**
 * Implémentation du test de Mood (pour la médiane)
 */
public class TestMood extends Test {

    private static final String NOM1 = "test de Mood de comparaison de médianes pour", NOM2 = "échantillons indépendants";

    /* ***************************************************************************************************************************************
         Composantes  
     *************************************************************************************************************************************** */
    private Echantillon tableCont = new Echantillon();


    /* ***************************************************************************************************************************************
         Constructeur
     *************************************************************************************************************************************** */

     /**
      * Créé un test de comparaison de médianes de plusieurs distributions indépendantes
      * @param nbEchant le nombre de distributions a comparer
      * @param c un cas qui contient les données
      */    
    public TestMood(int nbEchant, CasGlobal c){
        super(nbEchant, c);
    }

    @Override public ArrayList<Test> getConditions(){
        // Built once and cached: counts are copied from tableCont only on the first call, so
        // calculerVObs must run before it or the condition test receives no values.
        if(conditions==null){
            conditions = new ArrayList<>();
            TestTailleEchantillonPetit tep = new TestTailleEchantillonPetit(cas);
            for(int i=0; i<tableCont.size(); ++i)
                tep.getData().get(0).add(tableCont.get(i));
            conditions.add(tep);
        }
        return conditions;
    }

    @Override public boolean isProportion(){
        return false;
    }

    @Override public void calculerVObs(){
        // Pools every value of every sample so one median serves all groups.
        DescriptiveStatistics stats = new DescriptiveStatistics();
        for(int i=0; i<this.getData().size(); ++i){
            for(int j=0; j<this.getData().get(i).size(); ++j)
               stats.addValue(this.getData().get(i).get(j));
        }
        // Grand median as estimated by Commons Math's 50th percentile of the pooled values.
        double mediane = stats.getPercentile(50);

        double[][] tableContingence = new double[2][this.getData().size()];
        for(int i=0; i<this.getData().size(); ++i){
            tableContingence[0][i] = 0;
            tableContingence[1][i] = 0;
        }
        // Values equal to the median fall in row 1 with those below it; e.g. {1,2,3} and {4,5,6}
        // have median 3.5 and give 0 and 3 above, 3 and 0 not above.
        for(int i=0; i<this.getData().size(); ++i){
            for(int j=0; j<this.getData().get(i).size(); ++j)
                if(this.getData().get(i).get(j) > mediane)
                    tableContingence[0][i]++;
                else
                    tableContingence[1][i]++;
        }

        double sommeX = 0;
        for(int i=0; i<2; ++i){
            for(int j=0; j<this.getData().size(); ++j)
                sommeX += tableContingence[i][j];
        }

        // xi0 holds the two row totals and x0j the per-sample column totals, which always equal
        // each sample's size.
        double[] xi0 = new double[2];
        for(int i=0; i<2; ++i){
            for(int j=0; j<this.getData().size(); ++j)
                xi0[i] += tableContingence[i][j];
        }

        double[] x0j = new double[this.getData().size()];
        for(int j=0; j<this.getData().size(); ++j){
            for(int i=0; i<2; ++i)
                x0j[j] += tableContingence[i][j];
        }

        // Expected counts if medians were equal: column total times row total over the grand
        // total; in the example every cell expects 3 · 3 / 6 = 1.5.
        double[][] tij = new double[2][this.getData().size()];
        for(int i=0; i<2; ++i){
            for(int j=0; j<this.getData().size(); ++j)
                tij[i][j] = x0j[j]*xi0[i] / sommeX;
        }

        // tableCont is rebuilt on each call so it always matches the latest vObs.
        tableCont = new Echantillon();
        vObs = 0.0;
        for(int i=0;i<2; ++i){
            for(int j=0; j<this.getData().size(); ++j){
                // Sums (observed - expected)²/expected; the example gives four terms of 1.5²/1.5 =
                // 1.5, so vObs = 6. A row with no values gives expected 0 and a NaN term.
                vObs += (tableContingence[i][j] - tij[i][j])* (tableContingence[i][j] - tij[i][j]) / tij[i][j];
                tableCont.add(tableContingence[i][j]);
            }
        }
    }

    @Override public String getNom(){
        // The sample count is inserted between the two name parts, e.g. 3 samples give "... pour 3
        // échantillons indépendants".
        return (NOM1 + " " + this.getData().size() + " " + NOM2);
    }

    @Override protected Double[] getddl(){
        Double[] ddl = new Double[2];
        // Only the first slot is set: k - 1 degrees of freedom; the second stays null.
        ddl[0] = (double) (this.getData().size()-1);
        return ddl;
    }

    @Override public Double getVCrit(){
        if(table==null)
            table = new TableChiCarre();
        return table.getVCrit(this.getAlpha(), (double) (this.getData().size()-1), isUnilateral());
    }

    @Override public Double getPVal(){
        if(table==null)
            table = new TableChiCarre();
        return table.getPVal(this.getVObs(), (double) (this.getData().size()-1), isUnilateral());
    }

    @Override public String getNomTable(){
        if(table==null)
            table = new TableChiCarre();
        return this.getTable().toString();
    }

    @Override public Boolean isUnilateral(){
        return false;
    }
    
    @Override public String getAlternative(){
        // Points users to rank-based tests of this package when the small-size conditions fail.
        return "Si les conditions ne sont pas vérifiées, il faut s'orienter vers un autre test pour variables qualitatives ordinales (U de Mann-Whitney, Kolmogorov-Smirnov, Kruskal-Wallis)"; 
    }

    @Override public Boolean isIndependant(){
        return true;
    }

    @Override public CasGlobal.VarType getVarType(){
     	return CasGlobal.VarType.ordinal;
    }

    @Override public CasGlobal.TestType getTestType(){
     	return CasGlobal.TestType.homogeneite;
    }
    
    @Override public Double[][] testPostHoc(){
        // N comes from the case's sample count, so it must equal getData().size() for the pairs to
        // exist.
        int N = cas.getNbEchant();

        // Raw pairwise Mann-Whitney p-values go above the diagonal in rows 0..N-1, scaled copies
        // in rows N..2N-1; other cells stay null.
        Double[][] pval = new Double[2*N][N];
        int nbPval = 0;
        for(int i=0; i<N; ++i){
            for(int j=i+1; j<N; ++j){
                Test t = new TestUMannWhitney(cas);
                t.setEchantillon(0, this.getData().get(i));
                t.setEchantillon(1, this.getData().get(j));
                pval[i][j] = t.getPVal();
                nbPval++;
            }
        }
        
        // Gathers the m = N(N-1)/2 p-values in the same i < j order the scaling loop walks,
        // keeping rang[l] aligned with pair l.
        double[] rang = new double[nbPval];
        int l = 0;
        for(int i=0; i<N; ++i){
            for(int j=i+1; j<N; ++j){
                rang[l] = pval[i][j];
                l++;
            }
        }
        NaturalRanking ranking = new NaturalRanking();
        rang = ranking.rank(rang); 
        l = 0;
        for(int i=N; i<2*N; ++i){
            for(int j=i-N+1; j<N; ++j){
                // With m pairs, the p-value ranked r is multiplied by m - r + 1; e.g. 4 samples
                // give 6 pairs, so the smallest p-value is multiplied by 6 and the largest by 1.
                pval[i][j] =  pval[i-N][j] * (nbPval - rang[l] + 1);
                l++;
            }
        }

        return ajustementHolm(pval, rang);
    }
    
    @Override public String testPostHocNom(){
        return new TestUMannWhitney(cas).getNom() + " (ajustement de Holm-Bonferroni à la p-valeur)";
    }
}
