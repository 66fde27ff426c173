package Interface;

import static org.junit.jupiter.api.Assertions.fail;

import Main.Tableau;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Aide aux tests : démarre le programme comme Main.Tableau, exécute sur l'EDT et relève (puis
 * ferme) les dialogues modaux qui bloqueraient le test.
 */
final class Fenetre {

    /** Textes des dialogues modaux fermés depuis le dernier appel à vider() */
    static final List<String> dialogues = new ArrayList<>();

    private Fenetre() {
    }

    static Affichage demarrer() throws Exception {
        Tableau.main(new String[0]);
        long limite = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < limite) {
            fermerDialogues();
            for (Frame f : Frame.getFrames()) {
                if (f instanceof Affichage && f.isShowing()) {
                    edt(() -> { });
                    return (Affichage) f;
                }
            }
            Thread.sleep(100);
        }
        fail("fenêtre principale absente ; dialogues : " + dialogues);
        return null;
    }

    /** Exécute r sur l'EDT et attend sa fin, en fermant les dialogues modaux ouverts entre-temps */
    static void edt(Runnable r) throws Exception {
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

    static List<String> vider() {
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
}
