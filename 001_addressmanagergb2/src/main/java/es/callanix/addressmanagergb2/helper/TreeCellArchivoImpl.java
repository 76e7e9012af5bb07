/*
 * Renders each tree row from a StringTreeView value, taking the text from the value and the
 * graphic from the backing TreeItem. One ContextMenu is built per cell in the constructor and
 * attached only to leaf items that have a parent. Empty rows are cleared, and entry and exit of
 * updateItem are logged with the method name read at runtime.
 */
package es.callanix.addressmanagergb2.helper;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.controls.StringTreeView;
import es.callanix.addressmanagergb2.helper.contextmenu.TreeViewFilesContextMenu;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeCell;

public class TreeCellArchivoImpl extends TreeCell<StringTreeView>
{

    private TreeViewFilesContextMenu addMenu;
    public ContextMenu contextMenu;

    private LoggerCallanix logger = LoggerCallanix.getLogger (this.getClass().toString());

    public TreeCellArchivoImpl(MainApp mainApp) {

        addMenu = new TreeViewFilesContextMenu(mainApp);
        contextMenu = addMenu.getContextMenu(getTreeView(), this);

    }

    @Override
    public void startEdit() {
        super.startEdit();
    }

    @Override
    public void updateItem(StringTreeView item, boolean empty) {

        super.updateItem(item, empty);

        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        // Cells are reused as the tree scrolls, so an empty row must drop the text, graphic and
        // menu left from its last item.
        if (empty) {

            setText(null);
            setGraphic(null);
            setContextMenu(null);

        } else {

            setText((item).getText());
            setGraphic(getTreeItem().getGraphic());
            // only leaf nodes with a parent get the context menu
            if (getTreeItem().isLeaf() && getTreeItem().getParent() != null) {
                setContextMenu(contextMenu);
            } else {
                // Cleared explicitly because a reused cell may still hold the menu from a leaf it
                // showed before.
                setContextMenu(null);
            }

        }

        logger.info(logger.done (new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }

}
