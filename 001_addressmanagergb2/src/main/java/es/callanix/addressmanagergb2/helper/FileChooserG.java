/*
 * Wraps a JavaFX FileChooser with a start folder, a list of extension filters and a size limit for
 * opened files. A constructor sets up the chooser, and showOpenDialog or showSaveDialog then shows
 * it and stores the choice in the public file field. setFileExtensionSelected and setFileName
 * adjust the chooser before it is shown. When the given folder is missing, both constructors reset
 * the stored path to DEFAULT_PATH and start from the path Storage then returns.
 */
package es.callanix.addressmanagergb2.helper;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.exception.FileException;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;

import java.io.File;

import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Window;

public class FileChooserG
{
    private LoggerCallanix logger;

    /**
     * The limit is read once from Storage when the class loads, so later changes in Storage are
     * not seen by this class.
     */
    private final static long	MAX_SIZE = Storage.GetMaxFileSize(MainApp.class);

    public  FileChooser         chooser;

    public File              file;

    public File              folder;

    public FileChooserG(String title, String folder) {
        logger = LoggerCallanix.getLogger(this.getClass().toString());

        this.chooser   =   new FileChooser();

//        Set extension filter
        ExtensionFilter extFilter3 = new ExtensionFilter("7z Files ", "*.7z");
        ExtensionFilter extFilter1  = new ExtensionFilter("Bin Files (*.bin)", "*.bin");
        ExtensionFilter extFilter2 = new ExtensionFilter("DOC Files (*.doc)", "*.doc");
        ExtensionFilter extFilter20 = new ExtensionFilter("DOCX Files (*.docx)", "*.docx");
        ExtensionFilter extFilter5 = new ExtensionFilter("DWG Files (*.dwg)", "*.dwg");
        ExtensionFilter extFilter6 = new ExtensionFilter("JPG Files (*.jpg)", "*.jpg");
        ExtensionFilter extFilter14 = new ExtensionFilter("JPEG Files (*.jpeg)", "*.jpeg");
        ExtensionFilter extFilter7 = new ExtensionFilter("MSG Files (*.msg)", "*.msg");
        ExtensionFilter extFilter8  = new ExtensionFilter("PDF Files (*.pdf)", "*.pdf");
        ExtensionFilter extFilter15  = new ExtensionFilter("PNG Files (*.png)", "*.png");
        ExtensionFilter extFilter12 = new ExtensionFilter("Win RAR Files (*.rar)", "*.rar");
        ExtensionFilter extFilter13 = new ExtensionFilter("TXT Files (*.txt)", "*.txt");
        ExtensionFilter extFilter9 = new ExtensionFilter("XLS Files (*.xls)", "*.xls");
        ExtensionFilter extFilter10 = new ExtensionFilter("XLSX Files (*.xlsx)", "*.xlsx");
        ExtensionFilter extFilter18 = new ExtensionFilter("ZIP Files (*.zip)", "*.zip");

        // Fifteen filters are added in this order. PDF is preselected, so the dialog first lists
        // PDF files.
        this.chooser.getExtensionFilters().addAll(extFilter3,extFilter1,extFilter2,extFilter20,extFilter5,extFilter6,extFilter14,extFilter7,extFilter8,extFilter15,extFilter12,extFilter13,extFilter9,extFilter10,extFilter18);
        this.chooser.setSelectedExtensionFilter(extFilter8);

//        Set Title Bar
        this.chooser.setTitle(title);

        this.folder    =   new File(folder);

        // A missing folder changes the stored last path in Storage, not just this chooser's
        // folder. The initial directory then becomes whatever path Storage returns afterwards.
        if (!this.folder.exists()) {
            Storage.SetLastPath(MainApp.class, Storage.DEFAULT_PATH);
            this.folder = new File(Storage.GetLastPath(MainApp.class));
        }

//        Set Initial Folder
        this.chooser.setInitialDirectory(this.folder);
    }

    /**
     * Uses only the caller's filters and sets no selected filter.
     */
    public FileChooserG(String title, String folder, FileChooser.ExtensionFilter[] extensions) {
        logger = LoggerCallanix.getLogger(this.getClass().toString());

        this.chooser   =   new FileChooser();

        this.chooser.getExtensionFilters().addAll(extensions);

//        Set Title Bar
        this.chooser.setTitle(title);

        this.folder    =   new File(folder);

        if (!this.folder.exists()) {
            Storage.SetLastPath(MainApp.class, Storage.DEFAULT_PATH);
            this.folder = new File(Storage.GetLastPath(MainApp.class));
        }

//        Set Initial Folder
        this.chooser.setInitialDirectory(this.folder);
    }

    public File showOpenDialog(Window window) throws FileException {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        this.file = this.chooser.showOpenDialog(window);

        // A null result means the user cancelled, and it is passed through. A file longer than
        // MAX_SIZE bytes throws a FileException carrying its length, yet this.file already holds
        // that file.
        if (this.file != null && this.file.length() > MAX_SIZE)
            throw new FileException("max_file_exceeded", this.file.length());

        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(this.file), this.getClass().toString());
        return this.file;
    }

    public File showSaveDialog(Window window) {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        // No size limit is applied when saving, and a cancel returns null.
        this.file = this.chooser.showSaveDialog(window);

        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
        return this.file;
    }

    /**
     * @param extension filtro de extensión como '.pdf', '.sh' o '*.pdf', etc.
     */
    public void setFileExtensionSelected(String extension) {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        // Accepts '.pdf' or '*.pdf', since each filter is tested with the value as given and with
        // '*' prefixed. The loop does not stop at a match, so the last matching filter wins; with
        // no match, the current selection stays.
        for (ExtensionFilter extFilter : this.chooser.getExtensionFilters()) {
            if (extFilter.getExtensions().contains(extension) || extFilter.getExtensions().contains("*" + extension))
                this.chooser.setSelectedExtensionFilter(extFilter);
        }

        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    public void setFileName(String name) {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        // The name takes effect the next time a dialog is shown.
        this.chooser.setInitialFileName(name);

        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(name), this.getClass().toString());
    }
}
