package com.st.microxplorer.maingui;

import com.lowagie.text.Font;

/**
 * Stands in for the host program's report formats: the fonts of the PDF report titles.
 */
public class ReportFormatManager {
    public static Font chapterTitleFont = new Font(Font.HELVETICA, 16, Font.BOLD);
    public static Font sectionL2TitleFont = new Font(Font.HELVETICA, 12, Font.BOLD);
}
