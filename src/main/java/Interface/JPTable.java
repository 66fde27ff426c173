/*
 * Shows one sheet of a dropped .xls workbook in a Swing table, lets the user crop it to a selected
 * block with undo and redo, and turns the shown cells into samples for the test chosen in
 * Affichage. dropFile loads the workbook, fillData(int) maps every row and column of a sheet, and
 * fillData(int[], int[]) redraws the table through the index maps cCol and cRow. It then builds
 * the samples, checks their number and sizes, rebuilds the tests in CasGlobal and shows the
 * summary when the test can run. Each crop is a Command kept in one history, and the workbook,
 * sheet, index maps and history are static, so every instance shares them.
 */
package Interface;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Test.Test;
import Moteur.Test.TestAnova2FacteursAR;
import Moteur.Test.TestSheirerRayHare;
import Moteur.Utils;

import historyManager.Command;
import historyManager.HistoryManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractListModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.undo.CannotUndoException;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.jdesktop.swingx.JXTaskPane;

public final class JPTable extends JPanel {

    /**
     * Image painted behind the table while the viewport is empty or the table leaves room; stays
     * null if reading it fails in the constructor.
     */
    private BufferedImage background;

    /**
     * Enables the crop button only when more than one table row is selected; it is registered on
     * the row selection model only, so a change in column selection alone does not reach it.
     */
    private final class RowColumnListSelectionListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            jbRogner.setEnabled(jTable.getSelectedRowCount() > 1);
        }
    }

    /**
     * Viewport that paints the background image under its view; the table is made non-opaque in
     * the constructor so the image shows through.
     */
    private final class ImageViewport extends JViewport {

        public ImageViewport() {
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);

            if (background != null) {
                Rectangle bounds = getViewRect();
                // centre l'image de fond dans la zone visible

                int x = Math.max(0, (bounds.width - background.getWidth()) / 2);
                // Centring uses the visible rectangle, and the value is clamped at 0 so a larger
                // image starts at the top-left corner instead of being cut on both sides; e.g. a
                // view 400 wide with an image 128 wide gives x = (400 - 128) / 2 = 136.
                int y = Math.max(0, (bounds.height - background.getHeight()) / 2);
                g.drawImage(background, x, y, this);
            }
        }
    }
    /**
     * Single undo/redo history shared by all instances because it is static; it holds only crop
     * commands.
     */
    private static final HistoryManager HISTORY_MANAGER = new HistoryManager();
    private DefaultTableModel tableModel;
    /**
     * Global case holding the tests and the sample and repetition counts, taken from the Affichage
     * given to the constructor.
     */
    private final CasGlobal cas;
    private final Affichage affichage;
    private final OptionsGenerales optionsGenerales;
    /**
     * jxl workbook of the last dropped file; null until a drop succeeds, and fillData reads it
     * without a check.
     */
    private static Workbook workbook;
    /**
     * Sheet currently shown; fillData(int[], int[]) reads every cell from it.
     */
    private static Sheet sheet;
    /**
     * Maps each table column to a column index of the sheet; cropping replaces it with a subset,
     * so table column i shows sheet column cCol[i].
     */
    private static int[] cCol;
    /**
     * Maps each table row to a row index of the sheet, narrowed the same way as cCol by a crop.
     */
    private static int[] cRow;
    /**
     * Samples built by the last fillData call, in the order they are handed to the test with
     * setEchantillon.
     */
    public ArrayList<Echantillon> echantillons;
    private JLabel jLabel10;
    private JTable jTable;
    private JButton jbRedo;
    private JButton jbRogner;
    private JButton jbUndo;
    private JComboBox<String> jcbbSheet;
    private JLabel jlbFile;
    private JScrollPane jspTable;
    private JXTaskPane jxtpOptionsGenerales;

    /**
     * Renders the row numbers beside the table with the look of the column headers, so both
     * headers match.
     */
    private final class RowHeaderRenderer extends JLabel implements ListCellRenderer {

        /**
         * Border, colours and font are copied once from the table header when the renderer is
         * built.
         */
        RowHeaderRenderer(JTable table) {
            JTableHeader header = table.getTableHeader();
            setOpaque(true);
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            setHorizontalAlignment(CENTER);
            setForeground(header.getForeground());
            setBackground(header.getBackground());
            setFont(header.getFont());
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            // One label is reused for every row, so only its text changes per cell.
            setText((value == null) ? "" : value.toString());
            return this;
        }
    }

    /**
     * Builds the panel empty: the sheet combo and the crop button stay disabled until a file is
     * dropped, and the table starts with an empty model.
     */
    public JPTable(Affichage a) {
        try {
            background = ImageIO.read(Utils.getIcon("opened-folder.png"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        cas = a.getCasGlobal();
        this.affichage = a;

        // initComponents must run first, since the lines after it configure the components it
        // creates.
        initComponents();

        // The options panel reads and writes the same CasGlobal; isRStyleUsed and the column
        // layout choice used by fillData are read from it.
        optionsGenerales = new OptionsGenerales(cas);
        jxtpOptionsGenerales.add(optionsGenerales);

        jxtpOptionsGenerales.setToolTipText("<html><font face=\"Monospaced\">Choix du seuil alpha, \"R\" style, données disposées en colonnes</font></html>");
        jcbbSheet.setToolTipText("<html><font face=\"Monospaced\">pour changer de feuille de calcul sur le fichier excel</font></html>");
        jbRogner.setToolTipText("<html><font face=\"Monospaced\">pour effectuer les calculs une fois les données sélectionnées</font></html>");
        jbUndo.setIcon(new ImageIcon(Utils.getIcon("arrow_back.png")));
        jbUndo.setToolTipText("<html><font face=\"Monospaced\">undo</font></html>");
        jbRedo.setIcon(new ImageIcon(Utils.getIcon("arrow_next.png")));
        jbRedo.setToolTipText("<html><font face=\"Monospaced\">redo</font></html>");
        // Sets the undo and redo buttons from the shared history, which may already hold commands
        // from another instance.
        updateUndoRedoState();

        jbRogner.setEnabled(false);
        jcbbSheet.setEnabled(false);

        jTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jTable.setRowSelectionAllowed(true);
        jTable.setColumnSelectionAllowed(true);
        jTable.getSelectionModel().addListSelectionListener(new JPTable.RowColumnListSelectionListener());

        jTable.setForeground(Color.BLACK);

        // A non-opaque table lets ImageViewport's background image show under the cells.
        jTable.setOpaque(false);

        // Replacing the viewport drops the view installed by initComponents, so the table is set
        // as the view again on the next line.
        jspTable.setViewport(new ImageViewport());
        jspTable.setViewportView(jTable);

        jspTable.setToolTipText("<html><font face=\"Monospaced\">Faites glisser un fichier Excel.<br>Format .xls (Excel 97-03) uniquement.</font></html>");

        // Starts with no rows or columns, which replaces the placeholder model from
        // initComponents.
        tableModel = new DefaultTableModel();
        jTable.setModel(tableModel);
    }

    /**
     * Creates the widgets, wires each button and the combo to its handler, and lays them out: a
     * file label on top, then one row with the sheet combo, options pane, undo, crop and redo, and
     * the table below taking the rest of the space.
     */
    private void initComponents() {

        jspTable = new JScrollPane();
        jTable = new JTable();
        jcbbSheet = new JComboBox<>();
        jbRogner = new JButton();
        jLabel10 = new JLabel();
        jlbFile = new JLabel();
        jbUndo = new JButton();
        jbRedo = new JButton();
        jxtpOptionsGenerales = new JXTaskPane();

        // Placeholder 4 by 4 model; the constructor replaces it with an empty model.
        jTable.setModel(new DefaultTableModel(
                new Object[][]{
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String[]{
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }
        ));
        jspTable.setViewportView(jTable);

        // Placeholder items; updateJcbbSheet replaces them with the sheet names after a drop.
        jcbbSheet.setModel(new DefaultComboBoxModel<String>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        jcbbSheet.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jcbbSheetActionPerformed(evt);
            }
        });

        jbRogner.setText("rogner");
        jbRogner.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbRognerActionPerformed(evt);
            }
        });

        jLabel10.setText("feuille");

        jbUndo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbUndoActionPerformed(evt);
            }
        });

        jbRedo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbRedoActionPerformed(evt);
            }
        });

        jxtpOptionsGenerales.setCollapsed(true);
        jxtpOptionsGenerales.setTitle("options");
        jxtpOptionsGenerales.setFont(new Font("Tahoma", Font.PLAIN, 11));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The table is allowed to shrink to width 0 and grow without limit, so it takes whatever
        // width the panel has.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(jlbFile).addGap(0, 0, Short.MAX_VALUE)).addGroup(layout.createSequentialGroup().addComponent(jLabel10).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jcbbSheet, 0, 89, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jxtpOptionsGenerales, GroupLayout.PREFERRED_SIZE, 132, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jbUndo).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jbRogner).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jbRedo)).addComponent(jspTable, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addComponent(jlbFile).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jcbbSheet, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jbRogner).addComponent(jLabel10).addComponent(jbUndo).addComponent(jbRedo)).addComponent(jxtpOptionsGenerales, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jspTable, GroupLayout.DEFAULT_SIZE, 243, Short.MAX_VALUE).addContainerGap()));
    }

    /**
     * Selecting a sheet reloads it whole with fresh index maps, discarding any crop made on the
     * previous sheet.
     */
    private void jcbbSheetActionPerformed(ActionEvent evt) {
        fillData(jcbbSheet.getSelectedIndex());
    }

    /**
     * Copies the array element by element so the command keeps its own snapshot of an index map; A
     * must not be null.
     */
    private int[] copyInt(int[] A) {
        int[] B = new int[A.length];
        for (int i = 0; i < A.length; i++) {
            B[i] = A[i];
        }
        return B;
    }

    /**
     * Wraps each crop in a Command so it can be undone; nothing happens when no row is selected.
     */
    private void jbRognerActionPerformed(ActionEvent evt) {
        if (!jTable.getSelectionModel().isSelectionEmpty()) {
            Command cmd = new Command() {
                int[] nouveauColumnSelected;
                int[] nouveauRowSelected;
                int[] anciencCol;
                int[] anciencRow;

                @Override
                public void execute() {
                    // Snapshot of the index maps before the crop, used by both undo and redo.
                    anciencCol = copyInt(cCol);
                    anciencRow = copyInt(cRow);
                    // The selected indices are positions in the table as shown now, so they are
                    // only meaningful against the snapshot taken just above.
                    nouveauColumnSelected = jTable.getSelectedColumns();
                    nouveauRowSelected = jTable.getSelectedRows();
                    executeRogner(nouveauColumnSelected, nouveauRowSelected);
                }

                @Override
                public void undo() {
                    // Undo puts back the pre-crop maps and redraws the table from them.
                    cCol = anciencCol;
                    cRow = anciencRow;
                    fillData(cCol, cRow);
                }

                @Override
                public void redo() {
                    // Redo first restores the pre-crop maps, because the saved selection indexes
                    // into them; applying it to the cropped maps would pick other cells.
                    cCol = anciencCol;
                    cRow = anciencRow;
                    executeRogner(nouveauColumnSelected, nouveauRowSelected);
                }
            };

            // The command runs once before it is stored, so the history only holds crops that were
            // applied.
            cmd.execute();
            HISTORY_MANAGER.AddCommand(cmd);
            updateUndoRedoState();
        }
    }

    /**
     * A CannotUndoException from the history is shown in a dialog instead of being propagated.
     */
    private void jbUndoActionPerformed(ActionEvent evt) {
        try {
            HISTORY_MANAGER.Undo();
            updateUndoRedoState();
        } catch (CannotUndoException e) {
            Utils.PopDialog("Undo exception : " + e.getMessage());
        }
    }

    /**
     * Unlike undo, no exception is caught here; the button is only enabled when the history
     * reports that a redo is possible.
     */
    private void jbRedoActionPerformed(ActionEvent evt) {
        HISTORY_MANAGER.Redo();
        updateUndoRedoState();
    }

    /**
     * Narrows the index maps to the selected table rows and columns and redraws; e.g. cCol
     * {0,1,2,3} with columns {1,3} selected gives {1,3}, and selecting column 1 of that result
     * gives {3}.
     */
    private void executeRogner(int[] selCol, int[] selRow) {
        int colCount = selCol.length;
        int rowCount = selRow.length;

        int[] cColT = new int[colCount];
        int[] cRowT = new int[rowCount];

        for (int i = 0; i < colCount; i++) {
            // Going through the current map keeps each crop relative to the sheet, so successive
            // crops compose.
            cColT[i] = cCol[selCol[i]];
        }
        for (int j = 0; j < rowCount; j++) {
            cRowT[j] = cRow[selRow[j]];
        }

        // The static maps are replaced, not changed in place, which keeps the snapshots held by
        // earlier commands intact.
        cCol = cColT;
        cRow = cRowT;

        // The cropped block is reselected from the top-left with the counts of the given selection
        // (after an undo nothing is selected in the table), so the result stays selected.
        fillData(cCol, cRow);
        jTable.setColumnSelectionInterval(0, colCount - 1);
        jTable.setRowSelectionInterval(0, rowCount - 1);
    }

    /**
     * Sets each button from the history state; call it after every change to the history.
     */
    public void updateUndoRedoState() {
        if (!HISTORY_MANAGER.CanRedo()) {
            jbRedo.setEnabled(false);
        } else {
            jbRedo.setEnabled(true);
        }
        if (!HISTORY_MANAGER.CanUndo()) {
            jbUndo.setEnabled(false);
        } else {
            jbUndo.setEnabled(true);
        }
    }

    /**
     * Loads the first dropped file as a workbook, shows its first sheet and fills the sheet combo;
     * every failure is reported in a dialog and the drop is marked as not completed.
     */
    public void dropFile(DropTargetDropEvent dtde) {
        // The drop must be accepted before getTransferData may be called on it.
        dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
        try {
            Transferable t = dtde.getTransferable();
            List fileList = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
            // Only the first file of the list is used; any others are ignored.
            File file = (File) fileList.get(0);

            // A name ending in .xlsx is refused with a dialog asking for .xls, since jxl reads
            // only the older binary format; any other name is handed to jxl, whose BiffException
            // is caught below.
            if (file.getName().endsWith(".xlsx")) {
                ImageIcon icon = new ImageIcon("data" + File.separator + "images" + File.separator + "SaveAs.png");
                JLabel jlb = new JLabel(icon);
                String titre = "format .xls demandé";
                Utils.PopDialog(jlb, titre);
                dtde.dropComplete(false);
                return;
            } else {
                // The workbook is replaced only once jxl has read the file, so a failed read
                // leaves the previous one loaded.
                workbook = Workbook.getWorkbook(file);
                affichage.updateTitre("TestHyp - " + file.getAbsolutePath());
                jlbFile.setText(file.getAbsolutePath());
                jcbbSheet.setEnabled(true);
            }
        } catch (UnsupportedFlavorException | IOException | InvalidDnDOperationException | BiffException ex) {
            Utils.PopDialog(ex.getMessage());
            ex.printStackTrace();
            dtde.dropComplete(false);
            return;
        }

        // fillData runs before the combo is refilled; updateJcbbSheet detaches the combo listener
        // while it works, so refilling does not load the sheet a second time.
        fillData(0);
        updateJcbbSheet();
        dtde.dropComplete(true);
    }

    /**
     * Loads a whole sheet with identity index maps; e.g. a sheet of 3 columns and 4 rows gives
     * cCol {0,1,2} and cRow {0,1,2,3}.
     */
    private void fillData(int sheetIndex) {
        sheet = workbook.getSheet(sheetIndex);

        // The maps are rebuilt from scratch, so any crop on the sheet is lost.
        cCol = new int[sheet.getColumns()];
        cRow = new int[sheet.getRows()];

        for (int i = 0; i < sheet.getColumns(); i++) {
            cCol[i] = i;
        }
        for (int j = 0; j < sheet.getRows(); j++) {
            cRow[j] = j;
        }

        fillData(cCol, cRow);
    }

    /**
     * Gathers, for each factor column (every column after the first), its distinct non-empty
     * values in order of first appearance, storing each list both in the result and in the current
     * test's references, which are cleared first.
     */
    private ArrayList<ArrayList<String>> RStyleTrierModalites() {

        ArrayList<ArrayList<String>> modalitesFacteurs = new ArrayList<>();
        // Clearing first keeps factor lists from a previous call from adding up.
        cas.getTests().get(affichage.testIndex).getReferencesVariablesIndependantes().clear();

        for (int i = 1; i < jTable.getColumnCount(); i++) /* colonne d'indice 0 -> variables dépendante*/ {
            ArrayList<String> variationsFacteur = new ArrayList<>();

            // Every row of the column is scanned, so a value is kept once however often it
            // repeats; e.g. A, B, A, empty gives [A, B].
            for (int j = 0; j < jTable.getRowCount(); j++) {
                String val = jTable.getModel().getValueAt(j, i).toString().trim();  // couleur, age, qualité, etc (les modalités)
                if (val != null && !val.equals("")) {

                    // analyse de la modalité: existe déjà ou pas...
                    boolean isRefDejaPresente = false;
                    for (int v = 0; v < variationsFacteur.size(); v++) {
                        if (val.equals(variationsFacteur.get(v))) {
                            isRefDejaPresente = true;
                            break;
                        }
                    }
                    // ajout de la nouvelle modalité venant d'apparaitre
                    if (!isRefDejaPresente) {
                        variationsFacteur.add(val);
                    }
                }
            }
            // The same list object goes into both collections, so a later change to one shows in
            // the other.
            modalitesFacteurs.add(variationsFacteur);
            cas.getTests().get(affichage.testIndex).getReferencesVariablesIndependantes().add(variationsFacteur);
        }
        return modalitesFacteurs;
    }

    /**
     * Redraws the table from the given index maps, then turns the cells into samples, checks them
     * against the chosen test and runs that test when possible; the parameters shadow the static
     * fields of the same names.
     */
    private void fillData(int[] cCol, int[] cRow) {
        // The summary is hidden at the start and shown again only when the test has run.
        affichage.getResume().setVisible(false);

        Vector headers = new Vector();
        for (int i = 0; i < cCol.length; i++) {
            String titre = "échantillon " + (1 + i);
            headers.add(titre);
        }

        Vector data = new Vector();

        for (int j = 0; j < cRow.length; j++) {
            Vector d = new Vector();

            for (int i = 0; i < cCol.length; i++) {
                // jxl takes the column first and then the row; the maps turn the table position
                // into the sheet position.
                Cell cell = sheet.getCell(cCol[i], cRow[j]);
                d.add(cell.getContents());
            }
            d.add("\n");
            data.add(d);
        }

        // A new model is built on every call, so the table's selection is reset; executeRogner
        // reselects afterwards.
        tableModel = new DefaultTableModel(data, headers);

        // Preferred size of 150 pixels per column and 25 per row; e.g. 4 columns and 10 rows give
        // 600 by 250.
        int tableWidth = tableModel.getColumnCount() * 150;
        int tableHeight = tableModel.getRowCount() * 25;
        jTable.setPreferredSize(new Dimension(tableWidth, tableHeight));

        // The array only gives the list its length; getElementAt returns 1-based row numbers.
        ListModel lm = new AbstractListModel() {
            String[] rowHeaders = new String[cRow.length];

            @Override
            public int getSize() {
                return rowHeaders.length;
            }

            @Override
            public Object getElementAt(int index) {
                return index + 1;
            }
        };

        JList rowHeader = new JList(lm);
        rowHeader.setFixedCellWidth(30);
        rowHeader.setFixedCellHeight(jTable.getRowHeight());
        rowHeader.setCellRenderer(new RowHeaderRenderer(jTable));

        // The row numbers are placed in the scroll pane's row header so they scroll vertically
        // with the table.
        jspTable.setRowHeaderView(rowHeader);
        jTable.setModel(tableModel);

        int sizeMax = 0;
        ArrayList<ArrayList<String>> refModalitesFacteurs = null;
        // Rebuilt on every call, so samples from a previous sheet or crop never remain.
        echantillons = new ArrayList<>();
        // remplissage des échantillons avec les data

        // style R
        if (isRStyleUsed()) {
            // R style: column 0 holds the measures and columns 1 and, if present, 2 hold the
            // levels of the first and second factor.
            RStyleTrierModalites();
            refModalitesFacteurs = cas.getTests().get(affichage.testIndex).getReferencesVariablesIndependantes();
            // Sample count is the number of levels of the first factor; the repetition count is
            // the number of levels of the second, or 1 without it.
            cas.setEchant(refModalitesFacteurs.get(0).size());
            if (refModalitesFacteurs.size() > 1) {
                cas.setRepetions(refModalitesFacteurs.get(1).size());
            } else {
                cas.setRepetions(1);
            }
            // remplissage des échantillons avec les data rangées par cellule par cellule à travers l'ensemble des modalités
            ArrayList<ArrayList<Echantillon>> ech = new ArrayList<>();
            // One list per level of factor A, each holding one sample per level of factor B,
            // filled from the rows whose factor cells match both levels.
            for (int i = 0; i < refModalitesFacteurs.get(0).size(); i++) {
                ech.add(new ArrayList<>());

                if (refModalitesFacteurs.size() > 1) {
                    for (int j = 0; j < refModalitesFacteurs.get(1).size(); j++) {
                        ech.get(i).add(new Echantillon());
                        for (int k = 0; k < jTable.getRowCount(); k++) {
                            String val0 = jTable.getModel().getValueAt(k, 1).toString().trim();
                            String val1 = jTable.getModel().getValueAt(k, 2).toString().trim();

                            if (val0.equals(refModalitesFacteurs.get(0).get(i)) && val1.equals(refModalitesFacteurs.get(1).get(j))) {
                                try {
                                    // A decimal comma is turned into a point; a measure that still
                                    // does not parse is dropped without notice.
                                    String mesure = jTable.getModel().getValueAt(k, 0).toString().trim().replace(',', '.');
                                    ech.get(i).get(j).add(Double.valueOf(mesure));
                                } catch (NumberFormatException e) {
                                }
                            }
                        }
                    }
                } else {
                    // With a single factor each level gets exactly one sample.
                    ech.get(i).add(new Echantillon());
                    for (int k = 0; k < jTable.getRowCount(); k++) {
                        String val0 = jTable.getModel().getValueAt(k, 1).toString().trim();

                        if (val0.equals(refModalitesFacteurs.get(0).get(i))) {
                            try {
                                String mesure = jTable.getModel().getValueAt(k, 0).toString().trim().replace(',', '.');
                                ech.get(i).get(0).add(Double.valueOf(mesure));

                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                }

            }

            // vidage d'une colonne puis de la suivante
            echantillons = new ArrayList<>();
            // Flattens the grid with factor B in the outer loop; e.g. levels a1, a2 and b1, b2
            // give (a1,b1), (a2,b1), (a1,b2), (a2,b2).
            for (int i = 0; i < ech.get(0).size(); i++) {
                for (int j = 0; j < ech.size(); j++) {
                    try {
                        echantillons.add(ech.get(j).get(i));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // sizeMax is the size of the largest sample, checked later against the minimum of 2.
            for (int i = 0; i < echantillons.size(); i++) {
                if (echantillons.get(i).size() > sizeMax) {
                    sizeMax = echantillons.get(i).size();
                }
            }

        } else { // U-style mais on balaye autrement si colonnes dans optionsColonnes
            // By default each table column is a sample read down its rows; when the options choose
            // the column layout N and M swap, and each table row becomes a sample read across its
            // columns.
            int N = jTable.getColumnCount();
            int M = jTable.getRowCount();

            if (optionsGenerales.isColonnes()) {
                N = M;
                M = jTable.getColumnCount();
            }

            ArrayList<ArrayList<Echantillon>> ech = new ArrayList<>();

            for (int i = 0; i < N; i++) { // indice des échantillons, pour chaque variable indépendante
                ech.add(new ArrayList<Echantillon>());

                Echantillon e1 = null;
                // Counts down the repetition blocks still expected in this sample.
                int repetitions = cas.getRepetitions();

                for (int j = 0; j < M; j++) { // j= indice ligne dans les échantillons
                    String val;
                    if (optionsGenerales.isColonnes()) {
                        val = jTable.getModel().getValueAt(i, j).toString();  // idem getValueAt(j, i) avec colonnes en lignes dans les options
                    } else {
                        val = jTable.getModel().getValueAt(j, i).toString();  // idem getValueAt(i, j) avec lignes en lignes dans les options
                    }

                    if (val != null && !val.equals("")) {
                        try {
                            val = val.trim().replace(',', '.');
                            double tmp = Double.valueOf(val);
                            // A sample is created only at the first numeric value, so a line with
                            // no numbers yields none.
                            if (e1 == null) {
                                e1 = new Echantillon();
                            }
                            e1.add(tmp);
                        } catch (NumberFormatException ex) {
                            // une valeur non numérique sépare les répétitions
                            if (repetitions > 1 && e1 != null) {
                                //Insertion d'un échantillon et le suivant....
                                repetitions--;
                                echantillons.add(e1);
                                ech.get(i).add(e1);
                                e1 = new Echantillon();
                            }

                        }
                    } else {
                        if (e1 != null && repetitions == 0) {
                            break; // sortir de la boucle des données, l'échantillon est complété
                        }
                    }
                }

                // The block still open at the end is kept only if it got values; e.g. with 2
                // repetitions, 1, 2, x, 3, 4 gives blocks {1,2} and {3,4}, the first added at x
                // and the second here.
                if (e1 != null && e1.size() > 0) {
                    if (e1.size() > sizeMax) {
                        sizeMax = e1.size();
                    }

                    ech.get(i).add(e1);

                    echantillons.add(e1);
                }
            }

            // With repetitions the list is rebuilt by repetition first, then by sample, as in the
            // R-style flattening; a line with fewer blocks than the first line raises an exception
            // that is printed and skipped.
            if (cas.getRepetitions() > 1
                    && ech.size() > 0) {
                echantillons = new ArrayList<>();

                // vidage d'une colonne puis de la suivante
                for (int i = 0; i < ech.get(0).size(); i++) {
                    for (int j = 0; j < ech.size(); j++) {
                        try {
                            echantillons.add(ech.get(j).get(i));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        // Set when any two samples differ in size; each pair is compared.
        boolean isEchantillonsTailleDifferente = false;

        for (int i = 0; i < echantillons.size(); i++) {
            for (int j = i; j < echantillons.size(); j++) {
                // Sizes are compared with Objects.equals, so the result holds whatever numeric
                // type size() returns.
                if (!Objects.equals(echantillons.get(i).size(), echantillons.get(j).size())) {
                    isEchantillonsTailleDifferente = true;
                }
            }
        }

        // No test is configured when there are no samples or when the chosen test forbids
        // calculation.
        if (echantillons.size() > 0
                && affichage.getChoixTest().isCalculAllowed()) {

            // A correlation needs at least two samples.
            boolean isNbEchIncorrectCorrelation = affichage.getCasGlobal().getTestType().equals(CasGlobal.TestType.correlation) && echantillons.size() == 1;

            // Because && binds tighter than ||, the clause about one sample with chi-square
            // applies whatever the test type. In adequation, chi-square takes its observed counts
            // plus one column of theoretical proportions.
            boolean isNbEchIncorrectAdequation = affichage.getCasGlobal().getTestType().equals(CasGlobal.TestType.adequation) && echantillons.size() > (affichage.getChoixTest().isChiCarre() ? 2 : 1) || (echantillons.size() == 1 && affichage.getChoixTest().isChiCarre());

            // Chi-square conformity needs two samples or more, and plain chi-square more than one.
            boolean isNbEchIncorrectChiCarre = echantillons.size() < 2 && affichage.getChoixTest().isChiCarreConformite()
                    || (echantillons.size() == 1 && affichage.getChoixTest().isChiCarre());

            // The two-factor tests accept samples of different sizes, so they are exempt from the
            // equal-size rule below.
            boolean isAnova2F = cas.getTests().get(affichage.testIndex) instanceof TestAnova2FacteursAR || cas.getTests().get(affichage.testIndex) instanceof TestSheirerRayHare;

            boolean isNbEchIncorrectTestA1Ech = false;

            boolean isNbEchIncorrectTestA2Ech = false;

            // Every test needs a sample of at least 2 values, and paired designs other than the
            // two-factor tests need samples of equal size.
            boolean isTailleEchIncorrect = sizeMax < 2
                    || (!isAnova2F
                    && !affichage.getCasGlobal().isIndependant()
                    && isEchantillonsTailleDifferente);

            if (isNbEchIncorrectChiCarre
                    || isNbEchIncorrectCorrelation
                    || isNbEchIncorrectAdequation
                    || isNbEchIncorrectTestA1Ech
                    || isNbEchIncorrectTestA2Ech
                    || isTailleEchIncorrect) {
                // Without repetitions the panel is told how many samples were found; with
                // repetitions it is told the sample count from the case.
                if (cas.getRepetitions() < 2) {
                    affichage.getChoixTest().isJpCustomVisible(true, echantillons.size());
                } else {
                    affichage.getChoixTest().isJpCustomVisible(true, cas.getNbEchant());
                }
                // Moving the divider to 0 gives the whole split to the table, so no summary shows.
                affichage.jspTableResume().setDividerLocation(0f);
                return;
            }

            final boolean isChiCarreConformite = affichage.getChoixTest().isChiCarreConformite();
            // The chosen test is read before the list it indexes is rebuilt, so that the same kind
            // of test is selected again.
            Test choisi = cas.getTests().get(affichage.testIndex);

            // For chi-square conformity the combo is updated for one sample before the tests are
            // rebuilt; for the others the tests are rebuilt first.
            if (isChiCarreConformite) {
                affichage.getChoixTest().updateComboTest(choisi, 1, cas.getRepetitions());
                cas.setTests(cas.getNbEchant(), isChiCarreConformite);
            } else { // autre que chiCarreConf
                cas.setTests(cas.getNbEchant(), isChiCarreConformite);
                affichage.getChoixTest().updateComboTest(choisi, cas.getNbEchant(), cas.getRepetitions());
            }

            // 2 Facteurs Anova
            if (refModalitesFacteurs != null) {
                // Only R style sets refModalitesFacteurs; the rebuilt test must get the factor
                // levels again because setTests created new test objects.
                cas.getTests().get(affichage.testIndex).setReferencesVariablesIndependantes(refModalitesFacteurs);
            }

            affichage.getChoixTest().updateConditions();

            // A null flag means the combo choice gives no test to run here, and only the
            // one-sample check below applies; true runs the test and false opens the custom panel.
            Boolean flag = affichage.getChoixTest().updateComboTestNbEchantUniquement();
            if (flag != null) {

                // ajout des multi-échantillons au test local en cours
                Test t = cas.getTests().get(affichage.testIndex);

                // Samples go to the test in list order; the first failure is printed and stops the
                // loop.
                for (int i = 0; i < echantillons.size(); i++) {
                    try {
                        t.setEchantillon(i, echantillons.get(i));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        break;
                    }
                }

                if (affichage.getChoixTest().isCalculAllowed()) {
                    affichage.getChoixTest().setResultatConformite();

                    // The two-factor tests read their fixed or random factors and their repetition
                    // design from the options before computing the summary.
                    if (flag) {
                        try {
                            if (t instanceof TestAnova2FacteursAR) {
                                TestAnova2FacteursAR anova = (TestAnova2FacteursAR) t;
                                // Factor A is random only in an independent design with the
                                // first-factor option set; repetition on B is the opposite of the
                                // independent setting.
                                anova.setFacteurAaleatoire(cas.isIndependant()
                                        && affichage.getChoixTest().is1erFacteurAleatoire());
                                anova.setFacteurBaleatoire(affichage.getChoixTest().is2eFacteurAleatoire());
                                anova.setRepetitionSelonFacteurA(!affichage.getChoixTest().is1erFacteurIndependant());
                                anova.setRepetitionSelonFacteurB(!cas.isIndependant());
                            } else if (t instanceof TestSheirerRayHare) {
                                TestSheirerRayHare anova = (TestSheirerRayHare) t;
                                anova.setFacteurAaleatoire(cas.isIndependant()
                                        && affichage.getChoixTest().is1erFacteurAleatoire());
                                anova.setFacteurBaleatoire(affichage.getChoixTest().is2eFacteurAleatoire());
                                anova.setRepetitionSelonFacteurA(!affichage.getChoixTest().is1erFacteurIndependant());
                                anova.setRepetitionSelonFacteurB(!cas.isIndependant());
                            }

                            affichage.getResume().setText(t.getStringResume());
                            affichage.jspTableResume().setDividerLocation(0.3);
                            affichage.getResume().setVisible(true);

                            // On success the summary occupies the lower 70% of the split; if
                            // anything throws, the trace is printed and the summary stays hidden.
                            return;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return;
                    } else {
                        // The custom panel opens for one sample and the summary area closes.
                        affichage.getChoixTest().isJpCustomVisible(true, 1);
                        affichage.jspTableResume().setDividerLocation(0f);
                    }
                }
                return;
            }

            // A single sample with no combo result opens the custom panel for it.
            if (echantillons.size() == 1) {
                affichage.getChoixTest().isJpCustomVisible(true, echantillons.size());
                affichage.jspTableResume().setDividerLocation(0f);
            }
        }
    }

    /**
     * Fills the sheet combo with the workbook's sheet names without running its action listener,
     * which would reload a sheet.
     */
    private void updateJcbbSheet() {
        ActionListener[] a = jcbbSheet.getActionListeners();
        // a devrait etre de taille 1

        jcbbSheet.removeActionListener(a[0]);
        // pour éviter que removeAllItems() ci-dessous ne déclenche un actionEvent
        jcbbSheet.removeAllItems();
        // Adding the first item to an emptied combo selects it, which would also fire the listener
        // if it were still attached.
        for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
            jcbbSheet.addItem(workbook.getSheetNames()[i]);
        }

        // The listener goes back only after all names are added, so the next user choice loads a
        // sheet again.
        jcbbSheet.addActionListener(a[0]);
    }

    /**
     * Tells fillData whether the table is read in R style, as set in the options panel.
     */
    public boolean isRStyleUsed() {
        return optionsGenerales.isRStyleUsed();
    }
}
