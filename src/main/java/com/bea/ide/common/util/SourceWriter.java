package com.bea.ide.common.util;

import java.io.PrintWriter;

/** Encapsulates a PrintWriter and manages its indenting to print pretty source text.
 */
public class SourceWriter {

	private int _indentLevel;
	private int _indentSize;

    private String _currentIndent;

    private String _indentUnit;

	private PrintWriter _pw;

    /** Creates a new SourceWriter, filling in default values (indent size of 4 spaces) */
	public SourceWriter(PrintWriter pw) {
		_pw = pw;
		_indentLevel = 0;
        setIndentSize(4);
	}

    /** Performs one-level indent of all lines */
	public void indent() {
		_indentLevel++;
        _currentIndent = getIndent();
	}

	/** Undoes one level of indent */
	public void outdent() {
		_indentLevel--;
        _currentIndent = getIndent();
	}

    /** Returns a String representing the current indent level */
    public String getIndent() {
        StringBuffer output = new StringBuffer();

        for (int i = 0; i < _indentLevel; i++) {
            output.append(_indentUnit);
        }

        return output.toString();
    }

	/**
	 * @return Number of spaces to indent for each indent level.
	 */
	public int getIndentSize() {
		return _indentSize;
	}

	/**
	 * Sets the number of spaces to indent every time indent is called
	 * @param indentSize Number of spaces to indent each time indent is called.
	 */
	public void setIndentSize(int indentSize) {
		_indentSize = indentSize;

        _indentUnit = "";

        for (int i = 0; i < indentSize; i++) {
            _indentUnit += ' ';
        }

        _currentIndent = getIndent();
	}

	/**
	 * Prints the current indentation, the specified string, and then a newline.
	 * @param s the String to print
	 */
	public void println(String s) {
		_pw.write(_currentIndent + s + "\n");
	}

	/**
	 * Prints a newline without printing any indentation.
	 */
	public void println() {
		_pw.write("\n");
	}

	/**
	 * Prints the spaces for the current indentation level.
	 */
	public void printIndent() {
		_pw.print(_currentIndent);
	}

    /**
     * Prints the specified string, WITHOUT printing indentation or a newline.
     */
	public void print(String s) {
		_pw.print(s);
	}

	/**
	 * Flushes the underlying PrintWriter.
	 */
	public void flush() {
		_pw.flush();
	}

	/**
	 * Closes the underlying PrintWriter.
	 */
	public void close() {
		_pw.flush();
		_pw.close();
	}
}
