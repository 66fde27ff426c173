/*
 * Tests whether the share of the first category differs across several independent samples of
 * category counts. getPVal lays the counts out as a contingency table, with one row per category
 * and one column per sample, and passes it to getFisherExact. getFisherExact lists every table
 * with the same row and column totals, scores each one the same way as the observed table, and
 * adds up the exact probabilities of the tables whose score does not exceed the observed score.
 * For a 2x2 table the score is the table's own probability; for larger tables it is the chi-square
 * statistic passed through TableChiCarre.getPVal. Listing happens in two stages, first each row's
 * possible splits and then every combination of them, so time and memory grow very fast with the
 * counts.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableChiCarre;
import Moteur.Table.TableHypergeometric;
import Moteur.Utils;

import java.util.ArrayList;

public class TestFisherProp extends Test {

    private static final String NOM1 = "test exact de Fisher de comparaison de proportions", NOM2 = "pour échantillons indépendants";

    public TestFisherProp(int nbEchantillons, CasGlobal c) {
        super(nbEchantillons, c);
    }

    /**
     * Share of the first category in sample i: its first count over the sum of its counts, e.g.
     * counts 3,5,2 give 0.3; a sample whose counts sum to 0 gives NaN.
     */
    private Double getP(int i) {
        double N = 0;
        for (int j = 0; j < getData().get(i).size(); j++)
            N += getData().get(i).get(j);

        return getData().get(i).get(0) / N;
    }

    /**
     * Each count is truncated to int before it is added.
     */
    private Integer getN(int i) {
        Integer N = 0;
        for (int j = 0; j < getData().get(i).size(); j++)
            N += getData().get(i).get(j).intValue();

        return N;
    }

    @Override
    public ArrayList<Test> getConditions() {
        return null;
    }

    @Override
    public void calculerVObs() {
        // Share times size is just the first count, so vObs ends up as the total of the
        // first-category counts, e.g. samples (3,7) and (4,6) give 7.
        vObs = 0.;
        for( int i =0; i < getData().size(); i++)
            vObs += getP(i) * getN(i);
    }

    @Override
    public String getNom() {
        return NOM1 + " " + getData().size() + " " + NOM2;
    }

    @Override
    public Double getVCrit() {
        if (table == null)
            table = new TableHypergeometric();
        // The table is built on first use and then kept; its parameters come from getddl.
        return table.getVCrit(getAlpha(), getddl(), isUnilateral());
    }

    @Override
    public Double getPVal() {
        // The number of categories is read from the first sample, so every other sample needs at
        // least that many counts.
        int nbLignes = getData().get(0).size(); // NbClasses en 0 = nbLignes

        int[][] m = new int[nbLignes][getData().size()];
        for (int c = 0; c < nbLignes; c++)
            for (int i = 0; i < getData().size(); i++)
                m[c][i] = getData().get(i).get(c).intValue();
        return getFisherExact(m);
    }

    @Override
    protected Double[] getddl() {
        // Parameters in this order: grand total, vObs, size of the first sample, and the
        // first-category counts of all other samples added together.
        Double[] tab = new Double[4];

        tab[0] = 0.;
        for (int i = 0; i < getData().size(); i++)
            tab[0] += getN(i);
        tab[1] = getVObs();
        tab[2] = (double) getN(0);
        tab[3] = 0.;
        for (int i = 1; i < getData().size(); i++)
            tab[3] += getP(i) * getN(i);

        return tab;
    }

    @Override
    public String getNomTable() {
        return "Alex Martin's algorithm for Fisher's Exact Test on a matrix mxn";
    }

    @Override
    public Boolean isUnilateral() {
        return false;
    }

    @Override
    public boolean isProportion() {
        return true;
    }

    @Override
    public Boolean isIndependant() {
        return true;
    }

    @Override
    public CasGlobal.VarType getVarType() {
        return CasGlobal.VarType.nominal;
    }

    @Override
    public CasGlobal.TestType getTestType() {
        return CasGlobal.TestType.homogeneite;
    }

    /**
     * Fisher's exact test on an m x n contingency table.
     *
     * Usage Example:
     *
     * double f = TestFisherProp.getFisherExact(new int[][]{{1,3,5,1},{2,3,4,3},{1,1,2,1}});
     *
     * @param matrix a matrix of integers to perform the statistic on.
     * @return the result of applying Fisher's exact test on the matrix.
     * @throws IllegalArgumentException if any row length mismatches another.
     */
    public static double getFisherExact(final int[][] matrix) {
        //verify that all row lengths match
        for (final int[] array : matrix)
            if (array.length != matrix[0].length)
                throw new IllegalArgumentException();
        //can we use chi-squared?
        final boolean chiSq = matrix.length != 2 || matrix[0].length != 2;
        //row and column totals
        final int[] rows = new int[matrix.length];
        final int[] columns = new int[matrix[0].length];
        for (int i = 0; i < matrix.length; i++)
            for (int j = 0; j < matrix[i].length; j++) {
                rows[i] += matrix[i][j];
                columns[j] += matrix[i][j];
            }
        // Grand total of the table; it is needed by both scoring functions.
        int n = 0;
        for (int i = 0; i < columns.length; i++)
            n += columns[i];
        //find all permutations of the matrix
        final int[][][] perms = findAllPermutations(rows, columns);
        //calculate the sum of all related probabilities of occuring
        double sum = 0D;
        // The observed table is scored with the same function as each candidate, so the two scores
        // compare directly; in the 2x2 case a candidate counts when it is no more probable than
        // the observed table.
        final double cutoff = chiSq
                ? getChiSquaredValue(matrix, rows, columns, n)
                : getConditionalProbability(matrix, rows, columns, n);
        for (final int[][] is : perms) {
            final double val = chiSq
                    ? getChiSquaredValue(is, rows, columns, n)
                    : getConditionalProbability(is, rows, columns, n);
            // The observed table is one of the permutations and matches its own cutoff, so its
            // probability is always part of the sum.
            if (val <= cutoff) {
                //odds of occurring
                final double p = getConditionalProbability(is, rows, columns, n);
                sum += p;
            }
        }
        return sum;
    }

    //finds all permutations of the given columns that sum to the given rows.
    private static int[][][] findAllPermutations(final int[] r, final int[] c) {
        //create n sets of arrays
        final int[][][] rSet = new int[r.length][][];
        // One list of candidate rows per row total, e.g. with 3 columns a row total of 2 has 6
        // possible splits.
        for (int i = 0; i < rSet.length; i++)
            rSet[i] = findAllArrays(c.length, r[i]);
        return findAllMatrices(rSet, c);
    }

    //finds all permutations of cols 'length' where value of all cols == 'sum'
    private static int[][] findAllArrays(final int length, final int sum) {
        // Each root takes a first value from 0 to sum. With length 2 and sum 2, root 0 gets
        // children 0..2, root 1 gets 0..1 and root 2 gets 0, so the full paths are [0,2], [1,1]
        // and [2,0].
        final NumberNode[] nodes = new NumberNode[sum + 1];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = new NumberNode(i, 0, i);
            findArrays(nodes[i], sum, length);
        }
        final ArrayList<int[]> al = new ArrayList<int[]>();
        for (final NumberNode n : nodes)
            getArrayResults(al, n, new int[length], sum);
        return al.toArray(new int[al.size()][]);
    }

    //maxsum = sum, maxdepth = length
    private static void findArrays(final NumberNode n, final int maxSum, final int maxDepth) {
        // The tree stops at depth maxDepth-1, so every path has exactly maxDepth entries. Child
        // values are capped at the amount still left, so the running sum never exceeds maxSum.
        if (n.depth >= maxDepth - 1 || n.sum > maxSum)
            return;
        final int dif = maxSum - n.sum;
        n.children = new NumberNode[dif + 1];
        for (int i = 0; i < n.children.length; i++) {
            n.children[i] = new NumberNode(i, n.depth + 1, n.sum + i);
            findArrays(n.children[i], maxSum, maxDepth);
        }
    }

    //fill the arraylist with all valid col results
    private static void getArrayResults(final ArrayList<int[]> al, final NumberNode n,
                                        final int[] set, final int sum) {
        // Leaves whose path falls short of the target, such as [0,1] for sum 2, are dropped.
        set[n.depth] = n.value;
        if (n.children == null) {
            if (n.sum == sum)
                al.add(set);
        } else
            for (final NumberNode node : n.children) {
                // A leaf stores its array as is, so each branch needs its own copy; otherwise
                // sibling branches would overwrite results already in the list.
                final int[] next = new int[set.length];
                System.arraycopy(set, 0, next, 0, set.length);
                getArrayResults(al, node, next, sum);
            }
    }

    //finds all matrix permutations satisfying column requirements
    private static int[][][] findAllMatrices(final int[][][] rSet, final int[] c) {
        // Each candidate for the first row is the root of a tree with one level per later row. A
        // tree's leaf count is the product of the later rows' candidate counts.
        final ArrayNode[] nodes = new ArrayNode[rSet[0].length];
        final ArrayList<int[][]> matrices = new ArrayList<int[][]>();
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = new ArrayNode(rSet[0][i]);
            findMatrices(rSet, 1, nodes[i]);
            getMatrixResults(matrices, nodes[i], c, new int[rSet.length][c.length], 0);
        }
        return matrices.toArray(new int[matrices.size()][][]);
    }

    private static void findMatrices(final int[][][] rSet, final int depth, final ArrayNode node) {
        // A single-row table leaves children null, and getMatrixResults treats that as a leaf.
        if (depth >= rSet.length)
            return;
        // On OutOfMemoryError the user is told to pick the chi-square test; other exceptions show
        // their message. Only the first level shows it, and the error goes on to the caller, so no
        // p-value is drawn from a part of the tree.
        try {
            node.children = new ArrayNode[rSet[depth].length];
            for (int i = 0; i < node.children.length; i++) {
                node.children[i] = new ArrayNode(rSet[depth][i]);
                findMatrices(rSet, depth + 1, node.children[i]);
            }
        } catch (final OutOfMemoryError e) {
            // java.lang.OutOfMemoryError: Java heap space
            if (depth == 1) Utils.PopDialog("Pas assez de mémoire : à la place, choisissez le test du chi carré.");
            throw e;
        } catch (final Exception e) {
            if (depth == 1) Utils.PopDialog(e.getMessage());
            throw e;
        }
    }

    // recursively searches for permutations
    private static void getMatrixResults(final ArrayList<int[][]> matrices,
                                         final ArrayNode n, final int[] c, final int[][] thisM, int depth) {
        // The arraycopy below copies only row references, so each path gets its own outer array
        // while its row arrays are shared with rSet; later code only reads them.
        thisM[depth] = n.array;
        depth++;
        // Each row already matches its own total, so only the column totals remain to be checked.
        if (depth >= thisM.length) { // reached a leaf
            if (columnChecksum(thisM, c))
                matrices.add(thisM);
        } else
            for (final ArrayNode a : n.children) {
                final int[][] nextM = new int[thisM.length][thisM[0].length];
                System.arraycopy(thisM, 0, nextM, 0, thisM.length);
                getMatrixResults(matrices, a, c, nextM, depth);
            }
    }

    private static boolean columnChecksum(final int[][] m, final int[] c) {
        for (int j = 0; j < m[0].length; j++) {
            int cSum = 0;
            for (int i = 0; i < m.length; i++)
                cSum += m[i][j];
            if (cSum != c[j])
                return false;
        }
        return true;
    }

    // below is statistical stuff

    // log(i!)
    private static double factorial(int i) {
        // Returns log(i!) as a sum of logs, and 0 for i ≤ 1; this stays finite where i! would
        // overflow a double.
        double factorial = 0;
        for (; i > 0; i--)
            factorial += Math.log(i);
        return factorial;
    }

    /**
     * Computes exp(Σlog r! + Σlog c! − log n! − Σlog cell!), the probability of the table given
     * its margins. For [[1,0],[0,1]] this is exp(−log 2) = 0.5.
     */
    private static double getConditionalProbability(final int[][] matrix, final int[] rows, final int[] columns, final int n) {
        double productOfElements = 0;
        for (final int[] ar : matrix) {
            for (final int i : ar) {
                final double factorial = factorial(i);
                productOfElements = productOfElements + factorial;
            }
        }
        double rowFactorialProducts = 0;
        for (final int i : rows) {
            rowFactorialProducts = rowFactorialProducts + factorial(i);
        }
        double columnFactorialProducts = 0;
        for (final int i : columns) {
            columnFactorialProducts = columnFactorialProducts + factorial(i);
        }
        final double nFactorial = factorial(n);
        final double val1 = rowFactorialProducts - nFactorial;
        final double val2 = columnFactorialProducts - productOfElements;
        final double val = val2 + val1;
        return Math.exp(val);
    }

    private static double getChiSquaredValue(final int[][] matrix, final int[] rows,
                                             final int[] columns, final int n) {
        Double sum = 0.;
        for (int i = 0; i < matrix.length; i++)
            for (int j = 0; j < matrix[i].length; j++) {
                // A zero row or column total makes the expected count 0; that cell is then always
                // 0 and adds nothing.
                final double expectedValue = (double) (rows[i] * columns[j]) / n;
                final double num = matrix[i][j] - expectedValue;
                if (expectedValue > 0) sum += num * num / expectedValue;
            }
        // Degrees of freedom are (rows−1)(columns−1), e.g. 6 for a 3x4 table.
        return new TableChiCarre().getPVal(sum, new Double((rows.length - 1) * (columns.length - 1)), false);
    }


    /**
     * value is the entry at position depth; sum is the running total up to and including it.
     */
    private static class NumberNode {
        public NumberNode[] children;
        public int value;
        public int sum;
        public int depth;

        public NumberNode(final int val, final int depth, final int sum) {
            value = val;
            this.depth = depth;
            this.sum = sum;
        }
    }

    private static class ArrayNode {
        public ArrayNode[] children;
        public int[] array;

        public ArrayNode(final int[] array) {
            this.array = array;
        }
    }

    public static void printMatrix(final int[][] mat) {
        System.out.print("\n");
        for (final int[] element : mat) {
            System.out.print("[");
            for (int i = 0; i < element.length; i++)
                System.out.print((i == 0 ? "" : ", ") + element[i]);
            System.out.print("]\n");
        }
        System.out.print("\n");
    }
}
