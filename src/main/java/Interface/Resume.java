package Interface;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Zone de texte en lecture seule affichant le résumé du test calculé, sous la table
 */
@SuppressWarnings("serial")
public final class Resume extends JPanel
{
  private final JTextArea jtaResume = new JTextArea();

  public Resume(Affichage affichage)
  {
    // Police à chasse fixe : les tableaux post-hoc sont alignés avec des espaces.
    jtaResume.setEditable(false);
    jtaResume.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    setLayout(new BorderLayout());
    add(new JScrollPane(jtaResume), BorderLayout.CENTER);
  }

  public void setText(String texte)
  {
    jtaResume.setText(texte);
    jtaResume.setCaretPosition(0);
  }
}
