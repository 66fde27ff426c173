/*
 * Panel that guides the user to a hypothesis test through questions. The user first picks a
 * section from a combo box, then Next builds a question tree for the current case and walks it one
 * node at a time. Each non-leaf node appears as a question with one radio button per choice;
 * clicking a choice stores its index in the node and moves on at once, while Prev steps back up
 * the tree. A leaf that carries settings copies them into the owning ChoixTest panel and hides the
 * wizard, and the last section entry skips the questions and gives ChoixTest the full test list.
 * The field noeudCourant holds the shared state, and null means the section screen is showing.
 */
package Interface;

import Moteur.CasGlobal;
import Moteur.Langues.Langues;
import Moteur.Test.Test;
import Moteur.TestFactory;
import Moteur.Wizard.Arbre;
import Moteur.Wizard.Noeud;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;

/**
 * JPanel du Wizard utilisé pour choisir rapidement un test d'hypothèse
 * @see ChoixTest
 */
public final class Wizard extends JPanel 
{
    /** Cas global de l'analyse actuelle */
    private final CasGlobal cas;
    /** Noeud courant */
    private Noeud noeudCourant;
    /** JRadio */
    private JRadioButton[] jr;
    /** Choix du test */
    private final ChoixTest ct;
    private JButton jbNext;
    private JButton jbPrev;
    /**
     * Lists the sections; init takes its first action listener off and puts it back while the
     * combo is refilled.
     */
    private JComboBox jcbbSection;
    private JLabel jlbPerdu;
    private JLabel jlbQuestion;
    private JPanel jpQuestion;
    private JPanel jpRboutons;
    /**
     * Constructeur
     * @param cas cas global de l'analyse actuelle
     * @param ct interface du choix du test
     */
    public Wizard(CasGlobal cas,ChoixTest ct) 
    {        
        this.cas = cas;
        this.ct = ct;
        initComponents();
        // The GroupLayout set on jpRboutons in initComponents is replaced by a vertical BoxLayout,
        // because setQuestion adds radio buttons and struts with plain add calls, and that
        // GroupLayout has no groups for them.
        BoxLayout jpRbLayout = new BoxLayout(jpRboutons, BoxLayout.Y_AXIS);
        jpRboutons.setLayout(jpRbLayout);
        // A null current node means the section screen is shown; init then fills the combo with
        // the sections.
        this.noeudCourant = null;
        init();
    }

    /**
     * Composants graphiques
     */
    private void initComponents() {

        jpQuestion = new JPanel();
        jpRboutons = new JPanel();
        jlbQuestion = new JLabel();
        jcbbSection = new JComboBox();
        jbPrev = new JButton();
        jbNext = new JButton();
        jlbPerdu = new JLabel();

        GroupLayout jpRboutonsLayout = new GroupLayout(jpRboutons);
        jpRboutons.setLayout(jpRboutonsLayout);
        jpRboutonsLayout.setHorizontalGroup(
            jpRboutonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jpRboutonsLayout.setVerticalGroup(
            jpRboutonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 201, Short.MAX_VALUE)
        );

        jlbQuestion.setText("Question");

        // These are placeholder items; init, which the constructor runs right after this method,
        // replaces them with the section list.
        jcbbSection.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jcbbSection.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbbSectionActionPerformed(evt);
            }
        });

        GroupLayout jpQuestionLayout = new GroupLayout(jpQuestion);
        jpQuestion.setLayout(jpQuestionLayout);
        jpQuestionLayout.setHorizontalGroup(
            jpQuestionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpQuestionLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpQuestionLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jpRboutons, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jpQuestionLayout.createSequentialGroup()
                        .addComponent(jlbQuestion)
                        .addGap(18, 18, 18)
                        .addComponent(jcbbSection, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jpQuestionLayout.setVerticalGroup(
            jpQuestionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpQuestionLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpQuestionLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jlbQuestion)
                    .addComponent(jcbbSection, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jpRboutons, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        jbPrev.setText("<<");
        jbPrev.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbPrevActionPerformed(evt);
            }
        });

        jbNext.setText(">>");
        jbNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbNextActionPerformed(evt);
            }
        });

        jlbPerdu.setFont(new Font("Tahoma", Font.BOLD, 11)); // NOI18N
        jlbPerdu.setText("Vous êtes toujours perdu(e) ? Voulez-vous procéder par questions ?");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jlbPerdu)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbPrev)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbNext)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jpQuestion, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jpQuestion, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jbPrev)
                    .addComponent(jbNext)
                    .addComponent(jlbPerdu))
                .addContainerGap())
        );
    }

    /**
     * Lorsque l'utilisateur appuie sur Next dans le wizard
     * @param evt ActionEvent
     */
    private void jbNextActionPerformed(ActionEvent evt) 
    {
        // Inside the tree, Next follows the answer already recorded in the current node.
        if(noeudCourant!=null)
            setQuestion(noeudCourant.getQuestionSuivante());
        else
        {
            // On the section screen, choosing the last section entry skips the questions, hides
            // the wizard and hands ChoixTest every test from getListeTests.
            if(jcbbSection.getSelectedIndex() == Langues.SectionValues().size()-1)
            {
                ct.setJPWizardVisible(false);
                ct.clean();
                ct.updateComboTest(getListeTests());
            }
            else
            {
                // A new tree is built from the current case and its root becomes the shown
                // question; updateAffichage then hides the section controls.
                Arbre arbre = new Arbre(cas);
                setQuestion(arbre.racine);
                updateAffichage();
            }
        }
    }

    /**
     * Lorsque l'utilisateur appuie sur Prev dans le wizard
     * @param evt ActionEvent
     */
    private void jbPrevActionPerformed(ActionEvent evt)
    {
        // Prev on the section screen closes the wizard.
        if(noeudCourant==null)
        {
            ct.setJPWizardVisible(false);

        }else
        {
            // Going back from the root rebuilds the section screen and clears the radio buttons.
            // The current node is set to the root's previous node, and Next is enabled again so a
            // section can restart the tree.
            if(noeudCourant.isRacine()) {
                init();
                jpRboutons.removeAll();
                jpRboutons.updateUI();
                noeudCourant = noeudCourant.getQuestionPrecedente();
                jbNext.setEnabled(true);
                jcbbSection.setVisible(true);
                jlbPerdu.setVisible(true);
            }else
            {
                // Otherwise the previous question is shown if there is one, and the display is
                // refreshed if there is not.
                if(noeudCourant.getQuestionPrecedente()!= null)
                    setQuestion(noeudCourant.getQuestionPrecedente());
                else updateAffichage();
            }
        }
    }

    /**
     * Lorsque l'utilisateur change de section
     * @param evt ActionEvent
     */
    private void jcbbSectionActionPerformed(ActionEvent evt) 
    {
        // La section choisie sert à l'arbre des questions et aux descriptions des tests.
        cas.setSection((Langues.Section) jcbbSection.getSelectedItem());
        updateAffichage();
    }
    
    /**
     * Initialise le Wizard
     */
    private void init()
    {
        jlbQuestion.setText("Vous êtes en");
        // The listener is taken off while the items are rebuilt, so adding items and clearing the
        // selection do not run jcbbSectionActionPerformed and overwrite the case's section.
        // listeners[0] is the one added in initComponents, so at least one listener must exist
        // here.
        ActionListener[] listeners = jcbbSection.getActionListeners();
        jcbbSection.removeActionListener(listeners[0]);
        jcbbSection.removeAllItems();
        for(int i=0; i<Langues.SectionValues().size(); i++)
            jcbbSection.addItem(Langues.SectionValues().get(i));
        // No section starts selected, so the user has to pick one.
        jcbbSection.setSelectedIndex(-1);
        jcbbSection.addActionListener(listeners[0]);
    }

    private void updateAffichage()
    {
        // The prompt and the section combo are shown only on the section screen, when no node is
        // current.
        jlbPerdu.setVisible(noeudCourant==null);
        jcbbSection.setVisible(noeudCourant==null);
    }
    /**
     * Change le noeud en cours (contenant la question à afficher)
     * @param noeud la nouveau noeud
     */
    public void setQuestion(Noeud noeud)
    {
        // noeud must not be null, because it is dereferenced right away.
        noeudCourant = noeud;

        // A leaf ends the walk, so Next is disabled.
        if(noeudCourant.isFeuille())
        {
            jbNext.setEnabled(false);
            // A leaf with isIndependant set carries test settings; a leaf without it only names
            // test classes, and the description of the first one is shown.
            if (noeudCourant.isIndependant != null)
            {
                // The leaf's settings are pushed into ChoixTest in this order before it refreshes
                // its display.
                ct.setEchDep(noeudCourant.isIndependant);
                ct.setjsEch(noeudCourant.echantillons);
                ct.setjsRep(noeudCourant.repetitions);
                ct.setTestType(noeudCourant.testType);
                ct.setVarType(noeudCourant.varType);
                ct.updateAffichage();
                ct.isEchantillonsEnabled();
                // Only the two-factor leaves (setInfosFeuille2F) carry the factor flags.
                if (noeudCourant.isRepetitionSelonFacteurA != null)
                {
                    ct.set1erFacteurAleatoire(noeudCourant.isFacteurAaleatoire);
                    ct.set2eFacteurAleatoire(noeudCourant.isFacteurBaleatoire);
                    ct.set1erFacteurIndependant(!noeudCourant.isRepetitionSelonFacteurA);
                }
                // After the settings are applied, the wizard is hidden and the current node moves
                // back to the leaf's previous question. Reopening the wizard therefore shows that
                // question rather than the finished leaf.
                ct.setJPWizardVisible(false);
                noeudCourant = noeudCourant.getQuestionPrecedente();
                ct.isEchantillonsEnabled();
                ct.updateUI();
            }
            else
            {
                jpRboutons.removeAll();
                jpRboutons.updateUI();
                // The description is wrapped in html tags so long text can wrap inside the label.
                jlbQuestion.setText("<html>"+Langues.getInstance().getDescriptifTest(null,noeudCourant.classNames[0])+"</html>");
            }
        }
        else
        {
            // The previous node's radio buttons are removed and the panel is refreshed before the
            // new buttons are added.
            jpRboutons.removeAll();
            jpRboutons.updateUI();
            if(noeudCourant.isFeuille())
            {
                jlbQuestion.setText("<html>"+Arrays.toString(noeudCourant.classNames)+"</html>");
            }
            else
            {
                // The question and the choices are wrapped in html tags so long text wraps inside
                // the label and the buttons.
                jlbQuestion.setText("<html>"+noeudCourant.getQuestionDuNoeud()+"</html>");

                int nbChoix = noeudCourant.getChoixDuNoeud().length;
                // jr is replaced for each node, and setSelected reads this array to find the
                // clicked choice.
                jr = new JRadioButton[nbChoix];
                // The ButtonGroup keeps at most one choice selected.
                ButtonGroup bg = new ButtonGroup();
                for(int i=0;i<nbChoix;i++)
                {
                    jr[i] = new JRadioButton("<html>"+noeudCourant.getChoixDuNoeud()[i]+"</html>");
                    jr[i].addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // Clicking a choice clears the stored answer. setSelected then records
                            // the index of the button now selected and advances at once, so Next
                            // does not need to be pressed.
                            noeudCourant.cordeReponse = null;
                            setSelected();
                        }
                    });
                    bg.add(jr[i]);
                    jpRboutons.add(jr[i]);
                    // A 5-pixel gap separates the choices in the vertical BoxLayout.
                    jpRboutons.add(Box.createVerticalStrut(5));
                }
                // A node revisited through Prev keeps its answer. For example, with cordeReponse
                // 1, Next is enabled and the second button is checked again.
                jbNext.setEnabled(isSelected());
                if(isSelected())
                    jr[noeudCourant.cordeReponse].setSelected(true);
            }
        }
    }
    /**
     * @return true si une réponse a été choisie
     */
    private boolean isSelected()
    {
        // cordeReponse stays null until a choice is made; after that it holds the index of the
        // chosen choice.
        return (noeudCourant.cordeReponse!=null);
    }
    /**
     * Enregistre le choix de l'utilisateur et passe à la question suivante
     */
    private void setSelected()
    {
        // setQuestion rebuilds jr for the next node, so the loop returns right after the first
        // selected button instead of going on to read the new array.
        for(int i=0; i<jr.length;i++)
            if(jr[i].isSelected())
            {
                noeudCourant.cordeReponse = i;
                jbNext.setEnabled(true);
                setQuestion(noeudCourant.getQuestionSuivante());
                return;
            }
    }
    /**
     * @return la liste des tests usuels
     */
    private ArrayList<Test> getListeTestsUsuels()
    {
        ArrayList<Test> listeTestsUsuels = new ArrayList<Test>();
        ArrayList<String> ltString = TestFactory.getListeTestsUsuels(this.cas.getSection());
        for(int i = 0; i<ltString.size();i++)
        {
            ArrayList<Test> listeTests = TestFactory.getTest(ltString.get(i),false,cas);
            for(int j = 0; j<listeTests.size();j++)
                listeTestsUsuels.add(listeTests.get(j));
        }
        return listeTestsUsuels;
    }
    /**
     * @return la liste des tests
     */
    private ArrayList<Test> getListeTests()
    {
        // One test name can give several Test objects; all of them are flattened into one list, in
        // the order of the names.
        ArrayList<Test> tousLesTests = new ArrayList<Test>();
        ArrayList<String> ltString = TestFactory.getListeTests();
        for(int i = 0; i<ltString.size();i++)
        {
            ArrayList<Test> listeTests = TestFactory.getTest(ltString.get(i),false,cas);
            for(int j = 0; j<listeTests.size();j++)
                tousLesTests.add(listeTests.get(j));
        }
        return tousLesTests;
    }
}
