package Interface;

import static org.junit.jupiter.api.Assertions.fail;

import Main.Tableau;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Aide aux tests : démarre le programme comme Main.Tableau, exécute sur l'EDT et relève (puis
 * ferme) les dialogues modaux qui bloqueraient le test.
 */
public final class Fenetre {

    /** Textes des dialogues modaux fermés depuis le dernier appel à vider() */
    static final List<String> dialogues = new ArrayList<>();

    private Fenetre() {
    }

    private static Affichage affichage;

    /** Démarre le programme une fois par JVM et rend sa fenêtre principale */
    static Affichage demarrer() throws Exception {
        if (affichage != null) {
            return affichage;
        }
        // part des réglages par défaut (les tests tournent dans target/ sur une copie de data/)
        Files.deleteIfExists(new File("data", "Settings.xml").toPath());
        Tableau.main(new String[0]);
        long limite = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < limite) {
            fermerDialogues();
            for (Frame f : Frame.getFrames()) {
                if (f instanceof Affichage && f.isShowing()) {
                    edt(() -> { });
                    affichage = (Affichage) f;
                    return affichage;
                }
            }
            Thread.sleep(100);
        }
        fail("fenêtre principale absente ; dialogues : " + dialogues);
        return null;
    }

    /** Exécute r sur l'EDT et attend sa fin, en fermant les dialogues modaux ouverts entre-temps */
    public static void edt(Runnable r) throws Exception {
        CountDownLatch fin = new CountDownLatch(1);
        AtomicReference<Throwable> erreur = new AtomicReference<>();
        SwingUtilities.invokeLater(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                erreur.set(t);
            } finally {
                fin.countDown();
            }
        });
        long limite = System.currentTimeMillis() + 60000;
        while (!fin.await(100, TimeUnit.MILLISECONDS)) {
            fermerDialogues();
            if (System.currentTimeMillis() > limite) {
                fail("EDT bloqué ; dialogues : " + dialogues);
            }
        }
        if (erreur.get() instanceof Exception) {
            throw (Exception) erreur.get();
        } else if (erreur.get() != null) {
            throw new AssertionError(erreur.get());
        }
    }

    public static List<String> vider() {
        List<String> l = new ArrayList<>(dialogues);
        dialogues.clear();
        return l;
    }

    private static void fermerDialogues() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
                String texte = texte(w) + ((JDialog) w).getTitle();
                // la fenêtre de chargement ne contient qu'une barre de progression
                if (!texte.isEmpty()) {
                    dialogues.add(texte);
                    w.dispose();
                }
            }
        }
    }

    static String texte(Component c) {
        String t = "";
        if (c instanceof JTextComponent) {
            t = ((JTextComponent) c).getText();
        } else if (c instanceof JLabel) {
            t = ((JLabel) c).getText() == null ? "" : ((JLabel) c).getText();
        }
        if (c instanceof Container) {
            for (Component e : ((Container) c).getComponents()) {
                t += texte(e);
            }
        }
        return t;
    }

    /** Bulle d'aide sans la mise en forme HTML */
    static String texteBulle(javax.swing.JComponent c) {
        return c.getToolTipText() == null ? "" : c.getToolTipText().replaceAll("<[^>]*>", "");
    }

    /** Premier composant de type et de condition donnés sous c, ou null */
    static <T extends Component> T chercher(Component c, Class<T> type, Predicate<T> condition) {
        if (type.isInstance(c) && condition.test(type.cast(c))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component e : ((Container) c).getComponents()) {
                T t = chercher(e, type, condition);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Clique le bouton de texte donné sous c */
    static void cliquer(Component c, String texte) throws Exception {
        edt(() -> chercher(c, AbstractButton.class, b -> texte.equals(b.getText())).doClick());
    }

    /** Écrit un classeur .xls, une feuille par tableau [ligne][colonne] */
    static File classeur(String[][]... feuilles) throws Exception {
        File f = new File(Files.createTempDirectory("essai").toFile(), "donnees.xls");
        WritableWorkbook w = Workbook.createWorkbook(f);
        for (int k = 0; k < feuilles.length; k++) {
            WritableSheet s = w.createSheet("feuille" + (k + 1), k);
            for (int j = 0; j < feuilles[k].length; j++) {
                for (int i = 0; i < feuilles[k][j].length; i++) {
                    s.addCell(new Label(i, j, feuilles[k][j][i]));
                }
            }
        }
        w.write();
        w.close();
        return f;
    }

    /**
     * Glisse f sur la table par son DropTarget, comme AWT : dragEnter puis drop si une action est
     * acceptée. Rend la valeur passée à dropComplete (null si la chute n'a pas eu lieu).
     */
    static Boolean deposer(Affichage a, File f) throws Exception {
        DropTarget cible = chercher(a, JPanel.class, p -> p.getDropTarget() != null).getDropTarget();
        Transferable t = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
            public boolean isDataFlavorSupported(DataFlavor d) { return DataFlavor.javaFileListFlavor.equals(d); }
            public Object getTransferData(DataFlavor d) { return Arrays.asList(f); }
        };
        Boolean[] fini = new Boolean[1];
        DropTargetDropEvent chute = new DropTargetDropEvent(cible.getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            @Override public Transferable getTransferable() { return t; }
            @Override public void acceptDrop(int action) { }
            @Override public void dropComplete(boolean succes) { fini[0] = succes; }
        };
        edt(() -> {
            cible.dragEnter(new DropTargetDragEvent(cible.getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY));
            if ((cible.getDefaultActions() & DnDConstants.ACTION_COPY) != 0) {
                cible.drop(chute);
            }
        });
        return fini[0];
    }

    /** Liste « Test choisi » du panneau de choix */
    static JComboBox<?> listeTests(Affichage a) {
        return chercher(a.getChoixTest(), JComboBox.class, c -> c.getSelectedItem() instanceof Moteur.Test.Test);
    }

    static JTable table(Affichage a) {
        return chercher(a.getJPTable(), JTable.class, t -> true);
    }

    /** Sélectionne les colonnes et lignes données puis clique « rogner » ; rend le résumé affiché */
    static String rogner(Affichage a, int col0, int col1, int lig0, int lig1) throws Exception {
        edt(() -> {
            table(a).setColumnSelectionInterval(col0, col1);
            table(a).setRowSelectionInterval(lig0, lig1);
        });
        cliquer(a, "rogner");
        return a.getResume().isVisible() ? texte(a.getResume()) : null;
    }
}
