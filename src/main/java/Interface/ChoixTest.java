/*
 * Builds the panel where the user narrows down a statistical test: test kind, nature of the
 * variable, sample independence, sample count and, for two-factor homogeneity, the levels of a
 * second factor. Each choice runs a handler that asks the shared CasGlobal to rebuild its
 * candidate test list, refills the combo box, then refreshes which controls are enabled, visible
 * and labelled. The index of the chosen test lives in the parent Affichage's testIndex field,
 * which many methods here read and reset. Conformity tests, which compare one sample with known
 * values, get an extra Conformite sub-panel, and a wizard mode swaps the manual panel for a
 * Wizard.
 */
package Interface;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Settings;
import Moteur.Test.Test;
import Moteur.Test.TestAnova2FacteursAR;
import Moteur.Test.TestBinomialConfMediane;
import Moteur.Test.TestBinomialConfProp;
import Moteur.Test.TestChiCarre;
import Moteur.Test.TestCookDistance;
import Moteur.Test.TestFisher;
import Moteur.Test.TestKolmogorovSmirnovConf;
import Moteur.Test.TestSheirerRayHare;
import Moteur.Test.TestStudent;
import Moteur.Test.TestWilcoxon;
import Moteur.Test.TestZ;
import Moteur.Test.TestZProp;
import Moteur.Utils;

import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Programmatic changes to the test combo follow one pattern throughout: detach its first action
 * listener, change the items or the selection, then attach it again, so jcbbTestActionPerformed
 * only runs when the user picks a test.
 */
public class ChoixTest extends javax.swing.JPanel {

    /**
     * True while the next button has folded the option panels away; jbNextActionPerformed and
     * isJpCustomVisible keep it in step with the panels, and updateComboTestNbEchantUniquement
     * resets it when it has to rebuild the list.
     */
    private boolean isTestChoisi = false;
    private final CasGlobal cas;
    /**
     * Holds the known reference values of a conformity test; null until updateConformite first
     * builds one, and replaced by a new instance each time that method runs its rebuild.
     */
    public Conformite conformite;
    /**
     * Parent window; its public testIndex field is the shared position of the selected test in
     * cas.getTests().
     */
    private Affichage affichage;
    /**
     * Shown by updateConditions only when the selected test has a normality or variance condition;
     * it must exist before init() runs, because that path reaches optionsConditions.init().
     */
    private final OptionsConditions optionsConditions;
    /**
     * Last variable nature chosen by the user or restored from cas; null until then, and left
     * unchanged when the radio group is cleared.
     */
    private CasGlobal.VarType varType;
    /**
     * Last test kind chosen; null until then, and like varType it is not reset when the radios are
     * cleared.
     */
    private CasGlobal.TestType testType;

    /**
     * Created anew by each openHelp call; null until help is first opened, which
     * jbAideActionPerformed checks.
     */
    private HelpBroker hb; // help
    private javax.swing.ButtonGroup bgNatureVariable;
    private javax.swing.ButtonGroup bgTypeTest;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JButton jbAide;
    private javax.swing.JButton jbNext;
    private javax.swing.JButton jbTest;
    /**
     * Selected while wizard mode replaces the manual choices.
     */
    private javax.swing.JToggleButton jbWizzard;
    private javax.swing.JCheckBox jcb1erFacteurAleatoire;
    private javax.swing.JCheckBox jcb1erFacteurIndependant;
    private javax.swing.JCheckBox jcb2eFacteurAleatoire;
    private javax.swing.JCheckBox jcb2efacteur;
    private javax.swing.JCheckBox jcbBinaire;
    private javax.swing.JCheckBox jcbIndependants;
    /**
     * Filled with Test objects, so the shown names come from their toString, and each combo index
     * matches the same position in cas.getTests().
     */
    private javax.swing.JComboBox jcbbTest;
    private javax.swing.JLabel jlbNbEchant;
    private javax.swing.JLabel jlbRepetitions;
    private javax.swing.JLabel jlbTest;
    private javax.swing.JPanel jpChoix;
    private javax.swing.JPanel jpConformite;
    private javax.swing.JPanel jpCustom;
    private javax.swing.JPanel jpEchant;
    private javax.swing.JPanel jpInfo;
    private javax.swing.JPanel jpOptionsConditions;
    private javax.swing.JPanel jpTest;
    private javax.swing.JPanel jpVar;
    private javax.swing.JPanel jpWizzard;
    private javax.swing.JRadioButton jrbAdequ;
    private javax.swing.JRadioButton jrbCorrel;
    private javax.swing.JRadioButton jrbHomogene;
    private javax.swing.JRadioButton jrbNominal;
    private javax.swing.JRadioButton jrbOrdinal;
    private javax.swing.JRadioButton jrbQuantitatif;
    /**
     * Sample count; updateConditions relabels it as variables, criteria or first-factor levels
     * depending on the choices.
     */
    private javax.swing.JSpinner jsNbEchantillons;
    private javax.swing.JSpinner jsRepetitions;
    /**
     * Shows the selected test's getInfo text as HTML and also accepts file drops.
     */
    private javax.swing.JTextPane jtaInfo;
    private org.jdesktop.swingx.JXTaskPane jxtpInfo;

    /**
     * Lets other classes read the info pane's folded state, which the constructor restores from
     * Settings.
     */
    public boolean isJxtpInfoCollapsed() {
        return jxtpInfo.isCollapsed();
    }

    /**
     * Loads the help set for the current language from the classpath and builds a new HelpBroker.
     * With no position, the window goes right of this panel when it fits in the screen width, else
     * flush with the right edge, and is shown; getX is the panel's x inside its parent. For
     * example a 1920-pixel screen, panel at x 100 and 700 wide, help 600 wide: 1820 > 1300, so
     * help opens at x 800. A given position only moves the window without showing it. Either
     * caught exception is reported in a popup naming the path tried.
     */
    private void openHelp(java.awt.Point position) {
        String pathToHS = "/Aide/help-hs_" + Settings.getInstance().getLangueObject().getLangue() + ".xml";
        try {
            java.net.URL hsURL = getClass().getResource(pathToHS);
            HelpSet hs = new HelpSet(null, hsURL);
            hb = hs.createHelpBroker();
            hb.setLocale(Settings.getInstance().getLocale());

            if (position == null) {
                java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
                if (screenSize.width - this.getX() > this.getWidth() + hb.getSize().width) {
                    hb.setLocation(new java.awt.Point(this.getX() + this.getWidth(), this.getY()));
                } else {
                    hb.setLocation(new java.awt.Point(screenSize.width - hb.getSize().width, this.getY()));
                }
                hb.setDisplayed(true);
            } else {
                hb.setLocation(position);
            }
        } catch (HelpSetException | UnsupportedOperationException ee) {
            Utils.PopDialog(ee.getMessage() + "\nHelp Set " + pathToHS + " not found");
        }
    }

    /**
     * initComponents must run first, since every widget field is null until it does. The
     * constructor then overrides several defaults set there, swaps some layouts and finally calls
     * init() to mirror the state already held in cas.
     */
    public ChoixTest(Affichage affichageParent) {
        initComponents();

        /* nom des boutons */
        jbNext.setText("Masquer >>");

        int scaleImageHelp = 32;
        // Scaling with equal width and height gives a 32-pixel square icon whatever the size of
        // the source image.
        jbAide.setIcon(new javax.swing.ImageIcon(new javax.swing.ImageIcon(Utils.getIcon("help.png")).getImage().getScaledInstance(scaleImageHelp, scaleImageHelp, java.awt.Image.SCALE_DEFAULT)));

        // Taken from the parent, so this panel, Affichage and the Wizard all work on one CasGlobal
        // and one test list.
        cas = affichageParent.getCasGlobal();
        this.affichage = affichageParent;
        Settings.getInstance().updateDimensionChoixTest(this);

        // Both stay disabled until choices enable them: isEchantillonsEnabled handles the
        // independence box, and the updateComboTest variants enable the combo once it holds more
        // than one test.
        jcbIndependants.setEnabled(false);
        jcbbTest.setEnabled(false);

        // Sample count from 1 to 20, starting at 1 in steps of 1; the model holds Integer values,
        // so the many getValue().toString() calls parse back with Integer.valueOf, and the "#0"
        // format shows them without decimals.
        SpinnerNumberModel modelUnique = new SpinnerNumberModel(1, 1, 20, 1);
        jsNbEchantillons.setModel(modelUnique);
        jsNbEchantillons.setEditor(new JSpinner.NumberEditor(jsNbEchantillons, "#0"));

        // Second-factor levels use the same 1 to 20 range; the spinner stays hidden until
        // isEchantillonsEnabled shows it.
        SpinnerNumberModel modelRepetitions = new SpinnerNumberModel(1, 1, 20, 1);
        jsRepetitions.setModel(modelRepetitions);
        jsRepetitions.setEditor(new JSpinner.NumberEditor(jsRepetitions, "#0"));

        int scaleImage = 50;
        // The wizard icon is read from a data/images path relative to the working directory,
        // unlike the help icon fetched through Utils, and scaled to a 50-pixel square.
        jbWizzard.setIcon(new javax.swing.ImageIcon(new javax.swing.ImageIcon("data" + File.separator + "images" + File.separator + "wizard.png").getImage().getScaledInstance(scaleImage, scaleImage, java.awt.Image.SCALE_DEFAULT)));
        jpWizzard.setVisible(false);

        // The Wizard receives this panel so it can drive it; CardLayout makes it fill jpWizzard,
        // replacing the empty GroupLayout from initComponents.
        Wizard wizz = new Wizard(cas, this);
        wizz.setMaximumSize(new java.awt.Dimension(wizz.getSize().width, 150));
        jpWizzard.setLayout(new java.awt.CardLayout());
        jpWizzard.add(wizz);

        // BorderLayout replaces the GroupLayout from initComponents so setConformite can place the
        // Conformite panel in CENTER; it stays hidden until a conformity test needs it.
        jpConformite.setLayout(new java.awt.BorderLayout());
        jpConformite.setVisible(false);

        updateToolTip();

        /* Info */
        jtaInfo.setContentType("text/html");

        // Files dropped on the info text are passed to dropFile of the parent's table panel; the
        // affichage field is read at drop time.
        jtaInfo.setDropTarget(new DropTarget(jtaInfo, new DropTargetAdapter() {
            @Override
            public void drop(DropTargetDropEvent dtde) {
                affichage.getJPTable().dropFile(dtde);
            }
        }));

        jbTest.setVisible(false);
        // The folded state saved in Settings overrides the collapsed default set in
        // initComponents.
        jxtpInfo.setCollapsed(Settings.getInstance().isJxtpInfoCollapsed());

        // Same BorderLayout swap as for jpConformite, so the OptionsConditions panel fills the
        // slot; it stays hidden until updateConditions finds a condition.
        jpOptionsConditions.setLayout(new java.awt.BorderLayout());
        optionsConditions = new OptionsConditions(affichage);
        jpOptionsConditions.add(optionsConditions, java.awt.BorderLayout.CENTER);
        jpOptionsConditions.setVisible(false);

        init();
    }

    /**
     * Returns the controls to a blank state. setjsEch(1) runs while the combo listener is still
     * attached, so the sample spinner's handler fires if the value changes. The radio groups are
     * cleared, but the testType and varType fields keep their values, and the following
     * updateComboTest builds its list from them. al[0] requires the combo to have at least one
     * action listener.
     */
    public void clean() {
        setjsEch(1);

        java.awt.event.ActionListener[] al = jcbbTest.getActionListeners();
        jcbbTest.removeActionListener(al[0]);

        bgNatureVariable.clearSelection();
        bgTypeTest.clearSelection();

        jcbIndependants.setSelected(false);

        jcbbTest.removeAllItems();
        // The listener comes back before updateComboTest, which detaches and re-attaches it
        // itself.
        jcbbTest.addActionListener(al[0]);
        updateComboTest();

        updateConditions();
    }

    /**
     * Mirrors the state held in cas onto the controls. setTestType, setVarType and setSelected
     * change the buttons without firing their action handlers, so no rebuild happens until the
     * explicit calls below. cas.getTests() must hold an entry at affichage.testIndex.
     */
    private void init() {
        setTestType(cas.getTestType());
        setVarType(cas.getVarType());
        jcbIndependants.setSelected(cas.isIndependant());

        // Read before setjsEch, because the sample spinner's change listener can rebuild the test
        // list through cas.setTests.
        int repetitions = cas.getRepetitions();
        setjsEch(cas.getTests().get(affichage.testIndex).getNbEchant());
        setjsRep(repetitions);

        // For both two-factor tests the first-factor independence box is ticked exactly when the
        // test does not repeat along factor A.
        if (cas.getTests().get(affichage.testIndex) instanceof TestAnova2FacteursAR) {
            jcb1erFacteurIndependant.setSelected(!((TestAnova2FacteursAR) cas.getTests().get(affichage.testIndex)).isRepetitionSelonFacteurA());
        }

        if (cas.getTests().get(affichage.testIndex) instanceof TestSheirerRayHare) {
            jcb1erFacteurIndependant.setSelected(!((TestSheirerRayHare) cas.getTests().get(affichage.testIndex)).isRepetitionSelonFacteurA());
        }

        // The combo is refilled only when the restored kinds allow a selection; otherwise it keeps
        // its current items.
        if (isTestSelectionAllowed()) {
            updateComboTest();
        }

        // Visibility and the conformity panel are refreshed last, once both spinners hold their
        // restored values.
        isEchantillonsEnabled();
        updateConformite();

    }

    /**
     * Creates every widget, wires each one to its handler method and lays them out with
     * GroupLayout. The constructor later replaces the layouts of jpWizzard, jpConformite and
     * jpOptionsConditions and overrides several texts and defaults set here.
     */
    private void initComponents() {

        bgNatureVariable = new javax.swing.ButtonGroup();
        bgTypeTest = new javax.swing.ButtonGroup();
        jpWizzard = new javax.swing.JPanel();
        jpCustom = new javax.swing.JPanel();
        jpTest = new javax.swing.JPanel();
        jrbHomogene = new javax.swing.JRadioButton();
        jrbAdequ = new javax.swing.JRadioButton();
        jrbCorrel = new javax.swing.JRadioButton();
        jbTest = new javax.swing.JButton();
        jpVar = new javax.swing.JPanel();
        jrbNominal = new javax.swing.JRadioButton();
        jrbOrdinal = new javax.swing.JRadioButton();
        jrbQuantitatif = new javax.swing.JRadioButton();
        jcbBinaire = new javax.swing.JCheckBox();
        jcb2efacteur = new javax.swing.JCheckBox();
        jpEchant = new javax.swing.JPanel();
        jcbIndependants = new javax.swing.JCheckBox();
        jlbNbEchant = new javax.swing.JLabel();
        jsNbEchantillons = new javax.swing.JSpinner();
        jlbRepetitions = new javax.swing.JLabel();
        jsRepetitions = new javax.swing.JSpinner();
        jpConformite = new javax.swing.JPanel();
        jcb2eFacteurAleatoire = new javax.swing.JCheckBox();
        jcb1erFacteurAleatoire = new javax.swing.JCheckBox();
        jcb1erFacteurIndependant = new javax.swing.JCheckBox();
        jbWizzard = new javax.swing.JToggleButton();
        jpOptionsConditions = new javax.swing.JPanel();
        jpChoix = new javax.swing.JPanel();
        jlbTest = new javax.swing.JLabel();
        jcbbTest = new javax.swing.JComboBox();
        jbNext = new javax.swing.JButton();
        jbAide = new javax.swing.JButton();
        jpInfo = new javax.swing.JPanel();
        jxtpInfo = new org.jdesktop.swingx.JXTaskPane();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane3 = new javax.swing.JScrollPane();
        jtaInfo = new javax.swing.JTextPane();

        javax.swing.GroupLayout jpWizzardLayout = new javax.swing.GroupLayout(jpWizzard);
        jpWizzard.setLayout(jpWizzardLayout);
        jpWizzardLayout.setHorizontalGroup(
            jpWizzardLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jpWizzardLayout.setVerticalGroup(
            jpWizzardLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 20, Short.MAX_VALUE)
        );

        jpTest.setBorder(javax.swing.BorderFactory.createTitledBorder("Test"));

        // The three test kinds share bgTypeTest, so picking one unselects the others; each handler
        // stores the matching TestType in the field.
        bgTypeTest.add(jrbHomogene);
        jrbHomogene.setText("homogénéité");
        jrbHomogene.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jrbHomogeneActionPerformed(evt);
            }
        });

        bgTypeTest.add(jrbAdequ);
        jrbAdequ.setText("adéquation");
        jrbAdequ.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jrbAdequActionPerformed(evt);
            }
        });

        bgTypeTest.add(jrbCorrel);
        jrbCorrel.setText("correlation");
        jrbCorrel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jrbCorrelActionPerformed(evt);
            }
        });

        jbTest.setText("test");
        jbTest.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbTestActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jpTestLayout = new javax.swing.GroupLayout(jpTest);
        jpTest.setLayout(jpTestLayout);
        jpTestLayout.setHorizontalGroup(
            jpTestLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpTestLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpTestLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jrbHomogene)
                    .addComponent(jrbAdequ)
                    .addComponent(jrbCorrel)
                    .addComponent(jbTest))
                .addContainerGap(34, Short.MAX_VALUE))
        );
        jpTestLayout.setVerticalGroup(
            jpTestLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpTestLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jrbHomogene)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jrbCorrel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jrbAdequ)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbTest)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jpVar.setBorder(javax.swing.BorderFactory.createTitledBorder("Variable"));

        // Nominal, ordinal and quantitative exclude each other through bgNatureVariable; the
        // binary box sits outside the group and only refines nominal.
        bgNatureVariable.add(jrbNominal);
        jrbNominal.setText("nominale");
        jrbNominal.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jrbNominalActionPerformed(evt);
            }
        });

        bgNatureVariable.add(jrbOrdinal);
        jrbOrdinal.setText("ordinale");
        jrbOrdinal.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jrbOrdinalActionPerformed(evt);
            }
        });

        bgNatureVariable.add(jrbQuantitatif);
        jrbQuantitatif.setText("quantitative");
        jrbQuantitatif.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jrbQuantitatifActionPerformed(evt);
            }
        });

        jcbBinaire.setText("binaire ?");
        // Hidden at start; isEchantillonsEnabled and setVarType show it only while nominal is
        // selected.
        jcbBinaire.setVisible(false);
        jcbBinaire.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbBinaireActionPerformed(evt);
            }
        });

        // Ticking moves the repetition spinner between 1 and 2, which switches a second factor on
        // or off; the box only shows when isRepetitionAllowed holds.
        jcb2efacteur.setText("2 variables indépendantes ?");
        jcb2efacteur.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcb2efacteurActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jpVarLayout = new javax.swing.GroupLayout(jpVar);
        jpVar.setLayout(jpVarLayout);
        jpVarLayout.setHorizontalGroup(
            jpVarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpVarLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpVarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jrbOrdinal)
                    .addGroup(jpVarLayout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addComponent(jcbBinaire))
                    .addComponent(jrbNominal)
                    .addComponent(jrbQuantitatif)
                    .addComponent(jcb2efacteur))
            )
        );
        jpVarLayout.setVerticalGroup(
            jpVarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpVarLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jrbNominal)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcbBinaire)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jrbOrdinal)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jrbQuantitatif)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcb2efacteur)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jpEchant.setBorder(javax.swing.BorderFactory.createTitledBorder("Echantillons"));

        jcbIndependants.setText("échantillons indépendants ?");
        jcbIndependants.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbIndependantsActionPerformed(evt);
            }
        });

        jlbNbEchant.setText("Nombre d'échantillons");

        // Every change of the sample count, from the user or from setValue elsewhere, goes through
        // jsNbEchantillonsStateChanged and its rebuild; setNbEch detaches the listeners to skip
        // that.
        jsNbEchantillons.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jsNbEchantillonsStateChanged(evt);
            }
        });

        // Label and spinner for the second factor stay hidden until a two-factor homogeneity
        // set-up makes isEchantillonsEnabled show them.
        jlbRepetitions.setText("Modalités 2è facteur");
        jlbRepetitions.setVisible(false);

        jsRepetitions.setVisible(false);
        jsRepetitions.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jsRepetitionsStateChanged(evt);
            }
        });

        javax.swing.GroupLayout jpConformiteLayout = new javax.swing.GroupLayout(jpConformite);
        jpConformite.setLayout(jpConformiteLayout);
        jpConformiteLayout.setHorizontalGroup(
            jpConformiteLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jpConformiteLayout.setVerticalGroup(
            jpConformiteLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 82, Short.MAX_VALUE)
        );

        // The three factor boxes form a visibility chain handled in isEchantillonsEnabled; only
        // the first-factor independence box has a handler, since it decides whether the
        // second-factor random box shows.
        jcb2eFacteurAleatoire.setText("2è facteur aléatoire ?");

        jcb1erFacteurAleatoire.setText("1er facteur aléatoire ?");

        jcb1erFacteurIndependant.setText("indépendance 1er facteur");
        jcb1erFacteurIndependant.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcb1erFacteurIndependantActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jpEchantLayout = new javax.swing.GroupLayout(jpEchant);
        jpEchant.setLayout(jpEchantLayout);
        jpEchantLayout.setHorizontalGroup(
            jpEchantLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpEchantLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpEchantLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jpConformite, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jpEchantLayout.createSequentialGroup()
                        .addGroup(jpEchantLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jcb1erFacteurIndependant)
                            .addComponent(jcb1erFacteurAleatoire)
                            .addComponent(jcbIndependants)
                            .addGroup(jpEchantLayout.createSequentialGroup()
                                .addGroup(jpEchantLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jlbNbEchant)
                                    .addComponent(jlbRepetitions))
                                .addGap(18, 18, 18)
                                .addGroup(jpEchantLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addComponent(jsNbEchantillons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jsRepetitions, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                            .addComponent(jcb2eFacteurAleatoire))
                        .addGap(0, 0, Short.MAX_VALUE))))
        );
        jpEchantLayout.setVerticalGroup(
            jpEchantLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpEchantLayout.createSequentialGroup()
                .addComponent(jcb1erFacteurIndependant)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcbIndependants)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpEchantLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jlbNbEchant)
                    .addComponent(jsNbEchantillons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcb1erFacteurAleatoire)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpEchantLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jsRepetitions, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jlbRepetitions))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcb2eFacteurAleatoire)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jpConformite, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jbWizzard.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbWizzardActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jpOptionsConditionsLayout = new javax.swing.GroupLayout(jpOptionsConditions);
        jpOptionsConditions.setLayout(jpOptionsConditionsLayout);
        jpOptionsConditionsLayout.setHorizontalGroup(
            jpOptionsConditionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jpOptionsConditionsLayout.setVerticalGroup(
            jpOptionsConditionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 66, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout jpCustomLayout = new javax.swing.GroupLayout(jpCustom);
        jpCustom.setLayout(jpCustomLayout);
        jpCustomLayout.setHorizontalGroup(
            jpCustomLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpCustomLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jpTest, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jpVar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jpEchant, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpCustomLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jbWizzard, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jpOptionsConditions, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jpCustomLayout.setVerticalGroup(
            jpCustomLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpCustomLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpCustomLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jpCustomLayout.createSequentialGroup()
                        .addComponent(jbWizzard, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jpOptionsConditions, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jpEchant, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jpVar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jpTest, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        jlbTest.setText("Test choisi :");

        // Placeholder items; the updateComboTest variants replace them with Test objects.
        jcbbTest.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        jcbbTest.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbbTestActionPerformed(evt);
            }
        });

        jbNext.setText("Suivant >>");
        // Disabled until updateAffichage or updateJbNext finds isCalculAllowed true; the
        // constructor replaces this text.
        jbNext.setEnabled(false);
        jbNext.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbNextActionPerformed(evt);
            }
        });

        jbAide.setBorder(null);
        jbAide.setContentAreaFilled(false);
        jbAide.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbAideActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jpChoixLayout = new javax.swing.GroupLayout(jpChoix);
        jpChoix.setLayout(jpChoixLayout);
        jpChoixLayout.setHorizontalGroup(
            jpChoixLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpChoixLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jlbTest)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcbbTest, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbNext)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbAide)
                .addContainerGap())
        );
        jpChoixLayout.setVerticalGroup(
            jpChoixLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpChoixLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpChoixLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jbAide)
                    .addGroup(jpChoixLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jlbTest)
                        .addComponent(jcbbTest, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbNext)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Folded by default; the constructor then applies the state saved in Settings.
        jxtpInfo.setCollapsed(true);
        jxtpInfo.setTitle("Comment structurer les données ?");
        jxtpInfo.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11));

        jtaInfo.setEditable(false);

        jScrollPane3.setViewportView(jtaInfo);

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 630, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 235, Short.MAX_VALUE)
        );

        jxtpInfo.getContentPane().add(jPanel1);

        javax.swing.GroupLayout jpInfoLayout = new javax.swing.GroupLayout(jpInfo);
        jpInfo.setLayout(jpInfoLayout);
        jpInfoLayout.setHorizontalGroup(
            jpInfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jxtpInfo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jpInfoLayout.setVerticalGroup(
            jpInfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jxtpInfo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // From top to bottom: wizard, manual choices, the test choice row, then the info pane, the
        // only part that takes spare height.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jpCustom, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jpInfo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jpChoix, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jpWizzard, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(11, 11, 11))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jpWizzard, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jpCustom, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jpChoix, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jpInfo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    /**
     * The binary box decides between nominal and nominalBinaire, so picking nominal again keeps an
     * earlier binary tick. updateAffichage runs before isEchantillonsEnabled because it may change
     * the sample spinner, which the visibility rules read.
     */
    private void jrbNominalActionPerformed(java.awt.event.ActionEvent evt) {
        if (jcbBinaire.isSelected()) {
            varType = CasGlobal.VarType.nominalBinaire;
        } else {
            varType = CasGlobal.VarType.nominal;
        }
        updateAffichage();
        isEchantillonsEnabled();
    }

    /**
     * Ordinal carries no binary flag; isEchantillonsEnabled hides the binary box since nominal is
     * no longer selected.
     */
    private void jrbOrdinalActionPerformed(java.awt.event.ActionEvent evt) {
        varType = CasGlobal.VarType.ordinal;
        updateAffichage();
        isEchantillonsEnabled();
    }

    /**
     * Same path as ordinal, with the quantitative kind.
     */
    private void jrbQuantitatifActionPerformed(java.awt.event.ActionEvent evt) {
        varType = CasGlobal.VarType.quantitatif;
        updateAffichage();
        isEchantillonsEnabled();
    }

    /**
     * updateComboTest reads the tick straight from the widget, so a rebuild and a visibility
     * refresh are all that is needed.
     */
    private void jcbIndependantsActionPerformed(java.awt.event.ActionEvent evt) {
        updateAffichage();
        isEchantillonsEnabled();
    }

    /**
     * Keeps the user's test selected across a change of sample count. t is taken before
     * updateAffichage, which rebuilds cas's list and sets testIndex to 0. The new list is then
     * searched for a test of the same class and independence; for example, with a Student test
     * chosen and the count moved from 2 to 3, a Student test of the same independence in the new
     * list is selected again.
     */
    private void jsNbEchantillonsStateChanged(javax.swing.event.ChangeEvent evt) {
        Test t = cas.getTests().get(affichage.testIndex);
        updateAffichage();
        isEchantillonsEnabled();

        Integer index = null;
        ArrayList<Test> lTest = cas.getTests();
        // If several tests have the same class and independence, the one with the chosen test's
        // name is kept, else the last one. With no match the index falls back to 0.
        for (int i = 0; i < lTest.size(); i++) {
            /* si classes identiques ET indépendance identiques */
            if (lTest.get(i).getClass().toString().equals(t.getClass().toString()) && Objects.equals(lTest.get(i).isIndependant(), t.isIndependant())
                    && (index == null || !lTest.get(index).toString().equals(t.toString()))) {
                index = i;
            }
        }

        if (index != null) {
            jtaInfo.setText(lTest.get(index).getInfo());
            // The combo listener is detached so setSelectedIndex does not rerun
            // jcbbTestActionPerformed; the info text is switched to the matched test.
            java.awt.event.ActionListener[] al = jcbbTest.getActionListeners();
            jcbbTest.removeActionListener(al[0]);
            affichage.testIndex = index;
            jcbbTest.setSelectedIndex(index);
            jcbbTest.setEnabled(lTest.size() > 1);
            jcbbTest.addActionListener(al[0]);
        } else {
            affichage.testIndex = 0;
        }

    }

    /**
     * Toggles between showing and folding the option panels. Before folding, it checks that cas's
     * sample count agrees with the number of data columns in the chosen test and corrects cas when
     * they differ. The combo must have a selected item, since index -1 would fail in get.
     */
    private void jbNextActionPerformed(java.awt.event.ActionEvent evt) {
        if (!isTestChoisi) {
            Test t = cas.getTests().get(jcbbTest.getSelectedIndex());
            boolean flag = t.getData().size() == cas.getNbEchant();

            // A chi-square conformity test holds one data entry more than its samples, so its
            // expected size is nbEchant + 1.
            boolean exceptChiCarre = t instanceof TestChiCarre && ((TestChiCarre) t).isConformite();
            if (exceptChiCarre) {
                flag = t.getData().size() - 1 == cas.getNbEchant();
            }

            // On a mismatch the count is rebuilt from the data: one sample for chi-square
            // conformity, otherwise columns divided by repetitions with integer division; for
            // example 6 columns and 2 repetitions give 3 samples, and 7 columns give 3 as well.
            if (!flag) {
                if (exceptChiCarre) {
                    cas.setEchant(1);
                } else {
                    cas.setEchant(t.getData().size() / cas.getRepetitions());
                }
            }
            // Folding hides both the manual choices and the info pane, leaving the choice row in
            // view.
            jpInfo.setVisible(false);
            jpCustom.setVisible(false);
            jbNext.setText("<< Masquer");
            isTestChoisi = true;
            updateTooltipJbNext();
            updateUI();
        } else {
            jpInfo.setVisible(true);
            jpCustom.setVisible(true);
            jbNext.setText("Masquer >>");
            isTestChoisi = false;
            updateTooltipJbNext();
            updateUI();
        }

    }

    /**
     * Adequation is not selected here, so the variable radios come back enabled if adequation had
     * disabled them.
     */
    private void jrbHomogeneActionPerformed(java.awt.event.ActionEvent evt) {
        testType = CasGlobal.TestType.homogeneite;
        isNatureVariableEnabled(!jrbAdequ.isSelected());
        updateAffichage();
        isEchantillonsEnabled();
    }

    private void jrbCorrelActionPerformed(java.awt.event.ActionEvent evt) {
        testType = CasGlobal.TestType.correlation;
        isNatureVariableEnabled(!jrbAdequ.isSelected());
        // Correlation clears the independence tick, and isEchantillonsEnabled then disables that
        // box along with the sample panel.
        jcbIndependants.setSelected(false);
        updateAffichage();
        isEchantillonsEnabled();
    }

    /**
     * Adequation needs no variable nature and a single sample: the radios are disabled and the
     * spinner set to 1, which fires the sample listener and its rebuild before updateAffichage
     * runs again.
     */
    private void jrbAdequActionPerformed(java.awt.event.ActionEvent evt) {
        testType = CasGlobal.TestType.adequation;
        isNatureVariableEnabled(!jrbAdequ.isSelected());
        jsNbEchantillons.setValue(1);
        updateAffichage();
        isEchantillonsEnabled();
    }

    /**
     * Runs only for user picks, since every programmatic change detaches this listener. When the
     * new test cannot be computed yet, for instance a conformity test without its reference
     * values, the manual panel is unfolded so they can be entered, with the sample spinner left as
     * is.
     */
    private void jcbbTestActionPerformed(java.awt.event.ActionEvent evt) {
        /*
         * lecture du test sélectionné
         */
        affichage.testIndex = jcbbTest.getSelectedIndex();
        updateConditions();
        isEchantillonsEnabled();
        updateConformite();

        if (!isCalculAllowed()) {
            isJpCustomVisible(true, null);
        }

    }

    /**
     * A help window already on screen keeps its place and is displayed again; otherwise openHelp
     * builds a fresh HelpBroker placed next to this panel.
     */
    private void jbAideActionPerformed(java.awt.event.ActionEvent evt) {
        if (hb != null && hb.isDisplayed()) {
            hb.setLocation(hb.getLocation());
            hb.setDisplayed(true);
        } else {
            openHelp(null);
        }

    }

    /**
     * Same rule as the nominal handler, so toggling the box flips between nominal and
     * nominalBinaire and rebuilds the list.
     */
    private void jcbBinaireActionPerformed(java.awt.event.ActionEvent evt) {
        if (jcbBinaire.isSelected()) {
            varType = CasGlobal.VarType.nominalBinaire;
        } else {
            varType = CasGlobal.VarType.nominal;
        }
        updateAffichage();
        isEchantillonsEnabled();
    }

    /**
     * The toggle swaps the wizard and the manual panel; the tooltip names the mode a further click
     * switches to.
     */
    private void jbWizzardActionPerformed(java.awt.event.ActionEvent evt) {
        if (jbWizzard.isSelected()) {
            jbWizzard.setToolTipText("mode \"expert\"");
        } else {
            jbWizzard.setToolTipText("mode \"wizard\"");
        }
        jpWizzard.setVisible(jbWizzard.isSelected());
        jpCustom.setVisible(!jbWizzard.isSelected());
    }

    /**
     * The two-factor box follows cas.getRepetitions(), read after updateAffichage has had the
     * chance to rebuild the list; setSelected fires no action event, so
     * jcb2efacteurActionPerformed is not re-entered.
     */
    private void jsRepetitionsStateChanged(javax.swing.event.ChangeEvent evt) {
        updateAffichage();
        jcb2efacteur.setSelected(cas.getRepetitions() > 1);
    }

    private void jbTestActionPerformed(java.awt.event.ActionEvent evt) {

        cas.setEchant(1);
        double[] y = {4.00, 1.00, 3.00, 2.00, 1.00, 4.00, 3.00, 3.00, 1.00, 3.00, 2.00, 3.00, 1.00, 4.00, 3.00, 1.00, 2.00, 4.00};

        double[][] x = new double[1][];
        x[0] = new double[]{6.00, 5.00, 2.00, 2.00, 4.00, 7.00, 3.00, 2.00, 6.00, 2.00, 2.00, 2.00, 1.00, 8.00, 3.00, 6.00, 7.00, 2.00};
        System.out.println("x  : " + Arrays.toString(x[0]));

        Test t = new TestCookDistance(2, cas);
        Echantillon e = new Echantillon();
        e.setVectorData(y);
        t.setEchantillon(0, e);
        e = new Echantillon();
        e.setVectorData(x[0]);
        t.setEchantillon(1, e);
        
        System.out.println("vObs = " + t.getVObs() + " ; vCrit = " + t.getVCrit());
        System.out.println("pVal = " + t.getPVal());
    }

    /**
     * Unticked gives 1 level and ticked gives 2; setjsRep fires jsRepetitionsStateChanged when the
     * value changes, and the refresh here then runs once more with the new tick in place.
     */
    private void jcb2efacteurActionPerformed(java.awt.event.ActionEvent evt) {
        if (!jcb2efacteur.isSelected()) {
            this.setjsRep(1);
        } else {
            this.setjsRep(2);
        }
        updateAffichage();
        isEchantillonsEnabled();
    }

    /**
     * Only visibility depends on this box, chiefly whether the second-factor random box shows.
     */
    private void jcb1erFacteurIndependantActionPerformed(java.awt.event.ActionEvent evt) {
        isEchantillonsEnabled();
    }

    /**
     * Sets the test kind from outside without firing the radio handlers. A null kind only clears
     * the radios; the testType field keeps its earlier value.
     */
    public void setTestType(CasGlobal.TestType testType) {
        if (testType == null) {
            bgTypeTest.clearSelection();
        } else {
            this.testType = testType;
            switch (testType) {
                case adequation:
                    jrbAdequ.setSelected(true);
                    break;
                case correlation:
                    jrbCorrel.setSelected(true);
                    break;
                case homogeneite:
                    jrbHomogene.setSelected(true);
                    break;
            }
        }
    }

    /**
     * Same pattern for the variable nature: the binary box is shown and ticked to match the
     * nominal kinds and hidden for ordinal and quantitative.
     */
    public void setVarType(CasGlobal.VarType varType) {
        if (varType == null) {
            bgNatureVariable.clearSelection();
        } else {
            this.varType = varType;
            switch (varType) {
                case nominal:
                    jrbNominal.setSelected(true);
                    jcbBinaire.setSelected(false);
                    jcbBinaire.setVisible(true);
                    break;
                case nominalBinaire:
                    jrbNominal.setSelected(true);
                    jcbBinaire.setSelected(true);
                    jcbBinaire.setVisible(true);
                    break;
                case ordinal:
                    jrbOrdinal.setSelected(true);
                    jcbBinaire.setVisible(false);
                    break;
                case quantitatif:
                    jrbQuantitatif.setSelected(true);
                    jcbBinaire.setVisible(false);
                    break;
            }
        }
    }

    /**
     * Ticks the independence box to isIndep; setSelected fires no action handler, so no rebuild
     * follows.
     */
    public void setEchDep(boolean isIndep) {
        jcbIndependants.setSelected(isIndep);
    }

    /**
     * Requires at least two change listeners on the spinner; the first two returned are detached
     * and added back after the change. nbEch must be a Number, since SpinnerNumberModel rejects
     * anything else with IllegalArgumentException.
     */
    public void setNbEch(Object nbEch) {
        /*
         * Enleve les listeners pour ne pas les déclencher en changeant la valeur.
         */
        javax.swing.event.ChangeListener[] listeners = jsNbEchantillons.getChangeListeners();
        jsNbEchantillons.removeChangeListener(listeners[0]);
        jsNbEchantillons.removeChangeListener(listeners[1]);
        jsNbEchantillons.setValue(nbEch);
        jsNbEchantillons.addChangeListener(listeners[0]);
        jsNbEchantillons.addChangeListener(listeners[1]);
    }

    /**
     * Unlike setNbEch, the listeners stay attached, so a new value runs the full rebuild in
     * jsNbEchantillonsStateChanged; an equal value fires nothing.
     */
    public void setjsEch(int i) {
        jsNbEchantillons.setValue(i);
    }

    /**
     * Parses through toString because getValue returns an Object; the model built in the
     * constructor holds Integer values.
     */
    public int getjsEch() {
        return Integer.valueOf(jsNbEchantillons.getValue().toString());
    }

    /**
     * Same listener handling as setNbEch, applied to the repetition spinner, so
     * jsRepetitionsStateChanged does not run.
     */
    public void setNbRep(Object nbRep) {
        /*
         * Enleve les listeners pour ne pas les déclencher en changeant la valeur.
         */
        javax.swing.event.ChangeListener[] listeners = jsRepetitions.getChangeListeners();
        jsRepetitions.removeChangeListener(listeners[0]);
        jsRepetitions.removeChangeListener(listeners[1]);
        jsRepetitions.setValue(nbRep);
        jsRepetitions.addChangeListener(listeners[0]);
        jsRepetitions.addChangeListener(listeners[1]);
    }

    /**
     * Keeps the listeners, so a new value runs jsRepetitionsStateChanged and its rebuild.
     */
    public void setjsRep(int i) {
        jsRepetitions.setValue(i);
    }

    /**
     * Lets other classes re-check isCalculAllowed and set the next button to match.
     */
    public void updateJbNext() {
        jbNext.setEnabled(isCalculAllowed());
    }

    /**
     * The tooltip names what the next click does: folding while the options are shown, unfolding
     * once they are folded.
     */
    private void updateTooltipJbNext() {
        if (!isTestChoisi) {
            jbNext.setToolTipText("<html><font face=\"Monospaced\">Masquer les options. </font></html>");
        } else {
            jbNext.setToolTipText("<html><font face=\"Monospaced\">Afficher les options. </font></html>");
        }

    }

    /**
     * Central refresh after a choice changes. Correlation needs at least two variables, so a
     * spinner at 1 is raised to 2; that setValue fires the sample listener, whose nested
     * updateAffichage sees 2 and does not raise it again. The next button then follows
     * isCalculAllowed.
     */
    public void updateAffichage() {
        if (isTestSelectionAllowed()) {
            updateComboTest();
            updateTooltipJbNext();
        }

        if (testType != null && testType.equals(CasGlobal.TestType.correlation)) {
            if (jsNbEchantillons.getValue().toString().equals("1")) {
                jsNbEchantillons.setValue(2);
            }
        }

        updateConformite();
        jbNext.setEnabled(isCalculAllowed());
    }

    /**
     * && binds tighter than ||, so selection is allowed when a kind is set together with a
     * variable nature, or the kind is adequation, which needs none, or the wizard is on with a
     * non-empty list. For example homogeneity with no variable nature gives false unless the
     * wizard is active.
     */
    private boolean isTestSelectionAllowed() {
        return testType != null && (varType != null || testType.equals(CasGlobal.TestType.adequation))
                || jbWizzard.isSelected() && cas.getTests().size() > 0;
    }

    /**
     * A conformity test also needs its reference values filled; any other test only needs
     * selection to be allowed. isConformite reads cas.getTests() at testIndex, so the list must
     * not be empty.
     */
    public boolean isCalculAllowed() {
        boolean flagC = !isConformite() || (isConformite() && conformite != null && conformite.isInfoFilled());

        return isTestSelectionAllowed() && flagC;
    }

    /**
     * Refills the combo from cas's current list without rebuilding it, keeping the earlier
     * selection when its class and independence still appear. It returns true or false when the
     * test is kept, telling whether it can be computed, and null when no match exists and the list
     * is rebuilt from cas.getNbEchant(). The combo must have a selected item, since its class is
     * read.
     */
    public Boolean updateComboTestNbEchantUniquement() {
        Test t = (Test) jcbbTest.getSelectedItem();
        java.awt.event.ActionListener[] al = jcbbTest.getActionListeners();
        jcbbTest.removeActionListener(al[0]);

        jcbbTest.removeAllItems();
        ArrayList<Test> lTest = cas.getTests();
        Integer index = null;
        for (int i = 0; i < lTest.size(); i++) {
            jcbbTest.addItem(lTest.get(i));
            /*
             * si classes identiques ET indépendance identiques
             */
            if (lTest.get(i).getClass().toString().equals(t.getClass().toString()) && Objects.equals(lTest.get(i).isIndependant(), t.isIndependant())
                    && (index == null || !lTest.get(index).toString().equals(t.toString()))) {
                index = i;
            }
        }

        if (index != null) {
            affichage.testIndex = index;
            jcbbTest.setSelectedIndex(index);
            jcbbTest.addActionListener(al[0]);
            // Same rule as flagC in isCalculAllowed: true unless a conformity test still lacks its
            // values.
            return !isConformite() || (conformite != null && conformite.isInfoFilled());
        } else {
            affichage.testIndex = 0;
            // the combo is refilled with the new list alone, then its listener comes back once
            jcbbTest.removeAllItems();
            lTest = cas.setTests(cas.getNbEchant());
            for (int i = 0; i < lTest.size(); i++) {
                jcbbTest.addItem(lTest.get(i));
            }
            jcbbTest.setEnabled(lTest.size() > 1);
            jcbbTest.addActionListener(al[0]);
            updateConformite();
            isTestChoisi = false;
            return null;
        }
    }

    /**
     * Rebuilds the list for the current choices with the given counts and selects the entry
     * matching t again. Repetitions are set before samples so the rebuild fired by the sample
     * spinner already reads the new repetition count; both calls may rebuild the combo before the
     * final rebuild here.
     */
    public void updateComboTest(Test t, int nbEch, int nbRep) {
        setjsRep(nbRep);
        setjsEch(nbEch);
        java.awt.event.ActionListener[] al = jcbbTest.getActionListeners();
        jcbbTest.removeActionListener(al[0]);

        jcbbTest.removeAllItems();
        Integer index = null;

        // The repetition spinner counts only when isRepetitionAllowed; otherwise 1 is passed even
        // if the hidden spinner holds more, so nominal data with the spinner at 3 passes 1.
        int repetitions = 1;
        if (isRepetitionAllowed()) {
            repetitions = Integer.valueOf(jsRepetitions.getValue().toString());
        }

        ArrayList<Test> lTest = cas.setTests(testType, varType, jcbIndependants.isSelected(), Integer.valueOf(jsNbEchantillons.getValue().toString()), repetitions);
        for (int i = 0; i < lTest.size(); i++) {
            jcbbTest.addItem(lTest.get(i));
            /*
             * si classes identiques ET indépendance identiques
             */
            if (lTest.get(i).getClass().toString().equals(t.getClass().toString()) && Objects.equals(lTest.get(i).isIndependant(), t.isIndependant())
                    && (index == null || !lTest.get(index).toString().equals(t.toString()))) {
                index = i;
            }
        }

        if (index != null) {
            affichage.testIndex = index;
            jcbbTest.setSelectedIndex(index);
        } else {
            affichage.testIndex = 0;
        }
        jcbbTest.setEnabled(lTest.size() > 1);
        jcbbTest.addActionListener(al[0]);
        updateConditions();
    }

    /**
     * Plain rebuild for the current choices. addItem selects the first element added to an empty
     * model while the listener is detached, so testIndex 0 matches the combo without firing
     * jcbbTestActionPerformed.
     */
    public void updateComboTest() {
        java.awt.event.ActionListener[] al = jcbbTest.getActionListeners();
        jcbbTest.removeActionListener(al[0]);
        jcbbTest.removeAllItems();

        // Same repetition rule as in the overload above: 1 unless isRepetitionAllowed.
        int repetitions = 1;
        if (isRepetitionAllowed()) {
            repetitions = Integer.valueOf(jsRepetitions.getValue().toString());
        }
        ArrayList<Test> lTest = cas.setTests(testType, varType, jcbIndependants.isSelected(), Integer.valueOf(jsNbEchantillons.getValue().toString()), repetitions);

        for (int i = 0; i < lTest.size(); i++) {
            jcbbTest.addItem(lTest.get(i));
        }

        affichage.testIndex = 0;
        jcbbTest.setEnabled(lTest.size() > 1);
        jcbbTest.addActionListener(al[0]);
        updateConditions();
    }

    /**
     * Installs a list built elsewhere: cas's own list is cleared and refilled with the same tests,
     * and the combo shows them with the first one selected. lTest must be a different list object
     * from cas.getTests(), since that one is cleared before the loop reads lTest.
     */
    public void updateComboTest(ArrayList<Test> lTest) {
        cas.getTests().clear();
        java.awt.event.ActionListener[] al = jcbbTest.getActionListeners();
        jcbbTest.removeActionListener(al[0]);
        jcbbTest.removeAllItems();

        for (int i = 0; i < lTest.size(); i++) {
            jcbbTest.addItem(lTest.get(i));
            cas.getTests().add(lTest.get(i));
        }

        affichage.testIndex = 0;
        jcbbTest.setEnabled(lTest.size() > 1);
        jcbbTest.addActionListener(al[0]);
        updateConformite();
        updateConditions();
    }

    /**
     * True for a chi-square test with the spinner at 1, the case where jbNextActionPerformed
     * expects one extra data entry.
     */
    public boolean isChiCarreConformite() {
        return cas.getTests().get(affichage.testIndex) instanceof TestChiCarre && jsNbEchantillons.getValue().toString().equals("1");

    }

    /**
     * Checks the class only, whatever the sample count.
     */
    public boolean isChiCarre() {
        return cas.getTests().get(affichage.testIndex) instanceof TestChiCarre;
    }

    /**
     * Uses the combo's own selected index, with -1 mapped to 0, rather than affichage.testIndex.
     * The options panel shows only when that test has a normality or variance condition, and the
     * info text shows its getInfo, or nothing for an empty list.
     */
    public void updateConditions() {
        int index = 0;
        if (jcbbTest.getSelectedIndex() > 0) {
            index = jcbbTest.getSelectedIndex();
        }

        if (!cas.getTests().isEmpty()) {
            jpOptionsConditions.setVisible(cas.getTests().get(index).isConditionNormalite() || cas.getTests().get(index).isConditionVariance());
            optionsConditions.init();

            jtaInfo.setText(cas.getTests().get(index).getInfo());
        } else {
            jtaInfo.setText("");
        }

        // Label wording goes by priority: a Stuart-Maxwell item, then correlation, then a second
        // factor, else plain samples; the first check searches the toString of the selected Test.
        if (jcbbTest.getSelectedItem() != null && jcbbTest.getSelectedItem().toString().contains("Stuart-Maxwell")) {
            jlbNbEchant.setText("Nombre de critères");
        } else if (jrbCorrel.isSelected()) {
            jlbNbEchant.setText("Nombre de variables");
        } else if (jcb2efacteur.isSelected()) {
            jlbNbEchant.setText("Modalités 1er facteur");
        } else {
            jlbNbEchant.setText("Nombre d'échantillons");
        }
    }

    /**
     * Greys out the variable nature choices for adequation; the radios keep their selection while
     * disabled.
     */
    private void isNatureVariableEnabled(boolean flag) {
        jpVar.setEnabled(flag);
        jrbNominal.setEnabled(flag);
        jrbOrdinal.setEnabled(flag);
        jrbQuantitatif.setEnabled(flag);
        jcbBinaire.setEnabled(flag);
    }

    /**
     * Despite its name it returns nothing: it recomputes which sample and factor controls are
     * enabled, visible and labelled from the current widgets. Independence applies only to
     * homogeneity with at least two samples; for example homogeneity with 1 sample disables the
     * box.
     */
    public void isEchantillonsEnabled() {
        boolean flag = !jrbCorrel.isSelected() && !jrbAdequ.isSelected();
        jpEchant.setEnabled(flag);
        jsNbEchantillons.setEnabled(!jrbAdequ.isSelected());

        jcbIndependants.setEnabled(flag && Integer.valueOf(jsNbEchantillons.getValue().toString()) > 1);

        jlbNbEchant.setEnabled(!jrbAdequ.isSelected());

        // The factor boxes form a chain: the two-factor box shows when repetitions are allowed,
        // first-factor independence when it is also ticked, first-factor random when samples are
        // independent too, second-factor random when first-factor independence is ticked. Hidden
        // boxes keep their tick.
        jcb2efacteur.setVisible(isRepetitionAllowed());
        jcb1erFacteurIndependant.setVisible(isRepetitionAllowed() && jcb2efacteur.isSelected());
        jcb1erFacteurAleatoire.setVisible(isRepetitionAllowed() && jcb2efacteur.isSelected() && jcbIndependants.isSelected());
        jcb2eFacteurAleatoire.setVisible(isRepetitionAllowed() && jcb2efacteur.isSelected() && jcb1erFacteurIndependant.isSelected());

        jlbRepetitions.setVisible(isRepetitionAllowed() && jcb2efacteur.isSelected());
        jsRepetitions.setVisible(isRepetitionAllowed() && jcb2efacteur.isSelected());

        jcbBinaire.setVisible(jrbNominal.isSelected());

        // isVisible is checked as well, because a hidden two-factor box can still be ticked.
        if (jcb2efacteur.isVisible() && jcb2efacteur.isSelected()) {
            jcbIndependants.setText("indépendance 2è facteur");
        } else {
            jcbIndependants.setText("échantillons indépendants");
        }

    }

    /**
     * Sets the HTML tooltips; "&lt;" escapes the less-than sign, which the HTML renderer would
     * otherwise read as the start of a tag.
     */
    private void updateToolTip() {
        String tt1 = "<html><font face=\"Monospaced\">Homogénéité  = comparaison <br>Corrélation = lien entre 2 variables (ou plus) <br>Adéquation = normalité, uniformité</font></html>";
        jpTest.setToolTipText(tt1);
        jrbHomogene.setToolTipText(tt1);
        jrbCorrel.setToolTipText(tt1);
        jrbAdequ.setToolTipText(tt1);

        String tt2 = "<html><font face=\"Monospaced\">"
                + "Nominale  = couleur, secteur d'activité, ... <br>Binaire = oui/non, blanc/noir, ... <br>Ordinale = classement possible du &lt; au > <br>Quantitative = nombre de ..., kg, cm, s, ... "
                + "</font></html>";
        jpVar.setToolTipText(tt2);
        jrbNominal.setToolTipText(tt2);
        jcbBinaire.setToolTipText(tt2);
        jrbOrdinal.setToolTipText(tt2);
        jrbQuantitatif.setToolTipText(tt2);

        String tt3 = "<html><font face=\"Monospaced\">"
                + "Indépendants  = comparaison des résultats de groupes/modalités composés d'individus différents <br></font><font face=\"Monospaced\" size=\"2\">  (par exemple un groupe expérimental et un groupe témoin)</font><font face=\"Monospaced\">"
                + "<br>Non-indépendants = comparaison des résultats d'un même groupe à différentes modalités <br></font><font face=\"Monospaced\" size=\"2\">  (par exemple à des moments différents)</font><font face=\"Monospaced\">"
                + "<br> Nombre = nombre de groupes ou modalités à comparer <br></font><font face=\"Monospaced\" size=\"2\">(indépendance sans objet si 1 seul groupe/modalité à comparer avec une valeur de référence)</font></html>";
        jpEchant.setToolTipText(tt3);
        jsNbEchantillons.setToolTipText(tt3);
        jcbIndependants.setToolTipText(tt3);
        jlbNbEchant.setToolTipText(tt3);

        String tt4 = "<html><font face=\"Monospaced\">"
                + "Le test applicable dépend <br>- de la nature des données, <br>- de la nature des échantillons et <br>- du nombre d'échantillons " + "</font></html>";
        jlbTest.setToolTipText(tt4);
        jcbbTest.setToolTipText(tt4);


        String tt6 = "<html><font face=\"Monospaced\">" + "Pour passer aux calculs, il faut choisir <br>- le type de test (homogénéité, corrélation ou adéquation), <br>- la nature des variables (nominale, ordinale ou quantitative), <br>- la nature des échantillons (indépendants ou non) et <br>- le nombre d'échantillons. " + "</font></html>";
        jbNext.setToolTipText(tt6);

        String tt7 = "<html><font face=\"Monospaced\">Besoin d'aide ?<br>Vous êtes perdus ?<br><br>Cliquez pour basculer en mode \"Wizard\"</font></html>";
        jbWizzard.setToolTipText(tt7);
        String tt8 = "<html><font face=\"Monospaced\">Besoin d'aide ?<br><br>Cliquez pour ouvrir l'aide <br>concernant l'utilisation <br>du logiciel et les tests <br>d'hypothèse.</font></html>";
        jbAide.setToolTipText(tt8);
        String tt9 = "<html><font face=\"Monospaced\">" + "Développer pour voir comment structurer les données sur le .xls ?" + "</font></html>";
        jxtpInfo.setToolTipText(tt9);
    }

    /**
     * Second factor allowed only for homogeneity on ordinal or quantitative data with more than
     * one sample: quantitative homogeneity with 2 samples qualifies, the same with nominal data or
     * 1 sample does not.
     */
    private boolean isRepetitionAllowed() {
        return jrbHomogene.isSelected() && (jrbQuantitatif.isSelected() || jrbOrdinal.isSelected()) && Integer.valueOf(jsNbEchantillons.getValue().toString()) > 1;
    }

    /**
     * Programmatic counterpart of jbWizzardActionPerformed; setSelected on the toggle fires no
     * action event, so that handler does not run. The tooltip is chosen from the button's state
     * before setSelected changes it.
     */
    public void setJPWizardVisible(boolean flag) {
        if (jbWizzard.isSelected()) {
            jbWizzard.setToolTipText("mode \"expert\"");
        } else {
            jbWizzard.setToolTipText("mode \"wizard\"");
        }
        jpWizzard.setVisible(flag);
        jpCustom.setVisible(!flag);
        jbWizzard.setSelected(flag);
    }

    /**
     * flag true unfolds the options and, given nbEch, sets the sample spinner, which fires its
     * listener and the rebuild; false folds them. Unlike the next button it makes no data check.
     */
    public void isJpCustomVisible(boolean flag, Integer nbEch) {
        // isTestChoisi and the tooltip follow the panels, as in jbNextActionPerformed
        isTestChoisi = !flag;
        updateTooltipJbNext();
        if (flag) {
            jpCustom.setVisible(true);
            jpInfo.setVisible(true);
            jbNext.setText("Masquer >>");

            if (nbEch != null) {
                jsNbEchantillons.setValue(nbEch);
            }
        } else {
            jpCustom.setVisible(false);
            jpInfo.setVisible(false);
            jbNext.setText("<< Masquer");
        }
    }

    /**
     * Rebuilds the conformity panel from scratch on each call. It is hidden first and shown again
     * only for a conformity test with fewer than two samples on the spinner. Values typed in the
     * old panel are carried into the new one through m and s, so switching between conformity
     * tests keeps them; chi-square gets no panel.
     */
    private void updateConformite() {
        jpConformite.setVisible(false);

        if (isTestSelectionAllowed() && isConformite() && Integer.valueOf(jsNbEchantillons.getValue().toString()) < 2) {
            // The shared index is taken from the combo here, with -1 for an empty selection mapped
            // to 0.
            affichage.testIndex = jcbbTest.getSelectedIndex();
            if (jcbbTest.getSelectedIndex() == -1) {
                affichage.testIndex = 0;
            }
            Test t = cas.getTests().get(affichage.testIndex);
            Double m = null;
            Double s = null;

            if (conformite != null) {
                m = conformite.getParam1();
                s = conformite.getParam2();
            }
            if (!(t instanceof TestChiCarre)) {
                // Each branch labels only the parameters that test uses: mean and standard
                // deviation, median, standard deviation alone, or a proportion.
                if ((t instanceof TestStudent) || (t instanceof TestZ)
                        || (t instanceof TestKolmogorovSmirnovConf && ((TestKolmogorovSmirnovConf) t).isParamConnus())) {
                    conformite = new Conformite("moyenne connue", "écart-type connu", affichage);
                    setConformite(m, s);
                } else if (t instanceof TestWilcoxon || t instanceof TestBinomialConfMediane) {
                    conformite = new Conformite("médiane connue", null, affichage);
                    setConformite(m, s);
                } else if (t instanceof TestFisher) {
                    conformite = new Conformite(null, "écart-type connu", affichage);
                    setConformite(m, s);
                } else if (t instanceof TestZProp || t instanceof TestBinomialConfProp) {
                    conformite = new Conformite("proportion connue", null, affichage);
                    setConformite(m, s);
                }
            }
        }
    }

    /**
     * Decides from the test's class and cas.getNbEchant(), not from the spinner as
     * updateConformite does. As a side effect it maps a testIndex of -1 to 0, and it needs a
     * non-empty list. TestBinomialConfMediane counts as conformity whatever the sample count.
     */
    public boolean isConformite() {

        if (affichage.testIndex == -1) {
            affichage.testIndex = 0;
        }

        Test t = cas.getTests().get(affichage.testIndex);
        if ((t instanceof TestStudent && cas.getNbEchant() < 2)
                || (t instanceof TestZ && cas.getNbEchant() < 2)
                || (t instanceof TestKolmogorovSmirnovConf && ((TestKolmogorovSmirnovConf) t).isParamConnus())) {
            return true;
        }
        if (t instanceof TestWilcoxon && cas.getNbEchant() < 2 || t instanceof TestBinomialConfMediane) {
            return true;
        }
        if (t instanceof TestFisher && cas.getNbEchant() < 2) {
            return true;
        }
        // The binomial proportion test is a conformity test whatever the sample count, the z-test
        // on proportions only with a single sample.
        return (t instanceof TestZProp && cas.getNbEchant() < 2 || t instanceof TestBinomialConfProp);

    }

    /**
     * conformite must already exist; the panel's content is replaced, so one Conformite at a time
     * sits in the CENTER of the BorderLayout set in the constructor.
     */
    private void setConformite(Double m, Double s) {
        conformite.setParam1(m);
        conformite.setParam2(s);
        jpConformite.removeAll();
        jpConformite.add(conformite, java.awt.BorderLayout.CENTER);
        jpConformite.setVisible(true);
    }

    /**
     * Copies the typed reference values into the selected test, only when cas holds exactly one
     * sample; with more, nothing changes, even for the binomial tests that isConformite treats as
     * conformity at any count. param1 feeds the M0, P0 or P2 setters and param2 the Sigma0
     * setters, matching the label order in updateConformite. conformite must be non-null when a
     * branch applies.
     */
    public void setResultatConformite() {
        if (cas.getNbEchant() == 1) {
            Test t = cas.getTests().get(affichage.testIndex);
            if (t instanceof TestStudent) {
                ((TestStudent) t).setM0(conformite.getParam1());
                ((TestStudent) t).setSigma0(conformite.getParam2());
            } else if (t instanceof TestZ) {
                ((TestZ) t).setM0(conformite.getParam1());
                ((TestZ) t).setSigma0(conformite.getParam2());
            } else if (t instanceof TestKolmogorovSmirnovConf && ((TestKolmogorovSmirnovConf) t).isParamConnus()) {
                ((TestKolmogorovSmirnovConf) t).setM0(conformite.getParam1());
                ((TestKolmogorovSmirnovConf) t).setSigma0(conformite.getParam2());
            } else if (t instanceof TestWilcoxon) {
                ((TestWilcoxon) t).setM0(conformite.getParam1());
            } else if (t instanceof TestBinomialConfMediane) {
                ((TestBinomialConfMediane) t).setM0(conformite.getParam1());
            } else if (t instanceof TestFisher) {
                ((TestFisher) t).setSigma0(conformite.getParam2());
            } else if (t instanceof TestZProp) {
                ((TestZProp) t).setP2(conformite.getParam1());
            } else if (t instanceof TestBinomialConfProp) {
                ((TestBinomialConfProp) t).setP0(conformite.getParam1());
            }
        }
    }

    /**
     * Reads the tick directly, so a hidden box can still report true.
     */
    public boolean is1erFacteurAleatoire() {
        return jcb1erFacteurAleatoire.isSelected();
    }

    public boolean is2eFacteurAleatoire() {
        return jcb2eFacteurAleatoire.isSelected();
    }

    /**
     * Also read by isEchantillonsEnabled to decide whether the second-factor random box shows.
     */
    public boolean is1erFacteurIndependant() {
        return jcb1erFacteurIndependant.isSelected();
    }

    /**
     * setSelected fires no action handler, so isEchantillonsEnabled does not run and dependent
     * visibility waits for the next refresh.
     */
    public void set1erFacteurIndependant(boolean flag) {
        jcb1erFacteurIndependant.setSelected(flag);
    }

    /**
     * Sets the tick only; whether the box shows still depends on isEchantillonsEnabled.
     */
    public void set1erFacteurAleatoire(boolean flag) {
        jcb1erFacteurAleatoire.setSelected(flag);
    }

    /**
     * Same as the first-factor setter, for the second factor.
     */
    public void set2eFacteurAleatoire(boolean flag) {
        jcb2eFacteurAleatoire.setSelected(flag);
    }

}
