/*
 * Runs the Kruskal-Wallis H test on any number of independent samples. calculerVObs pools every
 * value, ranks them together and stores H in vObs, which getPVal and getVCrit compare against a
 * chi-square table with k - 1 degrees of freedom. getCoefCorrel turns H into an eta-squared effect
 * size. testPostHoc follows up with a Mann-Whitney test on every pair of samples and passes the
 * p-values, scaled by their rank, to ajustementHolm. The chi-square table is created by whichever
 * method first needs it.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Table.TableChiCarre;

import java.util.ArrayList;

import org.apache.commons.math3.stat.ranking.NaturalRanking;

/**
 * Implémentation de Kruskal-Wallis
 */
public class TestKruskalWallis extends Test {

    private static final String NOM1 = "test de Kruskal-Wallis pour", NOM2="échantillons indépendants";

    /* ***************************************************************************************************************************************
         Composantes  
     *************************************************************************************************************************************** */
    private String astucePourAffichage = null;


    /* ***************************************************************************************************************************************
         Constructeur
     *************************************************************************************************************************************** */

     /**
      * Créé un test de comparaison de plusieurs distributions indépendantes
      * @param nbEchantillons le nombre de distributions a comparer
      * @param c un cas qui contient les données
      */
    public TestKruskalWallis(int nbEchantillons, CasGlobal c){
        super(nbEchantillons, c);
    }

    /* ************************************************************************************************************************************
         Methodes publiques (import de l'interface)
     ************************************************************************************************************************************ */
    @Override public String getCoefCorrelName(){
        return "eta²_H = ";
    }

    @Override public String getEffetTailleInterpretation(double x){
        return getEtaCarreInterpretation(x);
    }

    @Override public Double getCoefCorrel(){
        double k = this.getData().size();
        
        double n = 0;
        for(int i=0; i<k; ++i)
            n += this.getData().get(i).size();
        
        // eta²_H = (H - k + 1)/(n - k) with k samples and n values in all; e.g. H = 6, k = 3, n =
        // 30 gives 4/27, about 0.15. It reads vObs, so calculerVObs must have run first.
        return (this.vObs - k + 1)/(n-k);
    }

    @Override public String getNomTable(){
        if(table==null)
            table = new TableChiCarre();
        return this.getTable().toString();
    }

    @Override public void calculerVObs(){
        if(table==null)
            table = new TableChiCarre();

        NaturalRanking ranking = new NaturalRanking();
        
        // size is the total count N of values and nmax the largest sample size, which sets the row
        // count of the per-sample arrays below.
        double size = 0;
        int nmax = 0;
        for(int i=0; i<this.getData().size(); ++i){
            int tmp = this.getData().get(i).size();
            size += tmp;
            if(nmax<tmp)
                nmax = tmp;
        }
            
        // Values are pooled sample by sample in order; the loop that fills ranks walks the same
        // order, so r[indice1] maps back to the right value.
        double[] e = new double[(int) size];
        int indice = 0;
        for(int i=0; i<this.getData().size(); ++i){
            for(int j=0; j<this.getData().get(i).size(); ++j){
                e[indice]  = this.getData().get(i).get(j);
                indice++;
            }
        }
        // NaturalRanking gives tied values their average rank by default, so ranks run from 1 to
        // N.
        double[] r = ranking.rank(e);
        double[][] ech = new double[nmax][this.getData().size()];
        for(int i=0; i<this.getData().size(); ++i){
            for(int j=0; j<this.getData().get(i).size(); ++j)
                ech[j][i] = this.getData().get(i).get(j);
        }
        // ranks[j][i] is the rank of value j of sample i; rows beyond a sample's size stay 0 and
        // are never read for that sample.
        double[][] ranks = new double[nmax][this.getData().size()];
        int indice1 = 0;
        for(int i=0; i<this.getData().size(); ++i){
            for(int j=0; j<this.getData().get(i).size(); ++j){
                ranks[j][i] = r[indice1++];
            }
        }
        double k = this.getData().size();
        double n;
        double rM;
        double somme = 0;
        // For each sample, adds n_i times the squared gap between its mean rank and the overall
        // mean rank (N + 1)/2.
        for(int j=0; j<k; ++j){
            n = this.getData().get(j).size();
            rM = 0;
            for(int i=0; i<n; ++i)
                rM += ranks[i][j];
            rM /= n;
            somme += n*(rM - (size+1)/2)*(rM-(size+1)/2);
        }
        // H = 12/(N(N+1)) times that sum; e.g. samples {1,2} and {3,4} have mean ranks 1.5 and
        // 3.5, the sum is 2·1 + 2·1 = 4, so H = 12/20 · 4 = 2.4.
        this.vObs = Math.abs(12/size/(size+1) * somme);
    }

    @Override public String getNom(){
        String n;
        if(astucePourAffichage!=null)
            n = astucePourAffichage;
        else
            n = "" + this.getData().size();
        return (NOM1 + " " + n + " " + NOM2);
    }

    @Override public Double getVCrit(){
        if(table==null)
            table = new TableChiCarre();
        // Degrees of freedom are k - 1, one fewer than the number of samples.
        return table.getVCrit(this.getAlpha(), (double) (this.getData().size() -1), isUnilateral());
    }

    @Override public Double getPVal(){
        if(table==null)
            table = new TableChiCarre();
        return table.getPVal(this.getVObs(), (double) (this.getData().size() -1), isUnilateral());
    }
    
    @Override public Boolean isUnilateral(){
        return false;
    }

    @Override public ArrayList<Test> getConditions(){
        return null;
    }

    @Override public boolean isProportion(){
        return false;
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
        // N comes from the case's sample count, not from getData, so both must agree for the loops
        // below to match the data.
        int N = cas.getNbEchant();

        // Rows 0..N-1 hold the raw pairwise p-values in their upper triangle (i < j); rows N..2N-1
        // hold the scaled copies in the same columns; every other cell stays null.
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
        
        // Collects the m = N(N-1)/2 p-values in the same i < j order that the scaling loop walks,
        // so rang[l] lines up with pair l.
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
                // Each p-value is multiplied by m - rank + 1, so with 3 pairs the smallest is
                // tripled, the next doubled and the largest kept; two tied smallest share rank 1.5
                // and both get factor 2.5.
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
