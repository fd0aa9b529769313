package com.solsavio.funeralhelperfrgoog.utility;

import com.opencsv.CSVReader;
import java.io.Reader;

/**
 * Reads the rows of a list file: readNext gives the cells of the next row, null at the end.
 */
public class CsvReader extends CSVReader {

    public CsvReader(Reader reader) {
        super(reader);
    }
}
