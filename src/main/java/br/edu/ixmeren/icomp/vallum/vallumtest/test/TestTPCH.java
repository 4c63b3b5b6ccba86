/*
 * Runs TPCHQuery.executeVallum once and prints the stack trace of any exception it throws.
 */
package br.edu.ixmeren.icomp.vallum.vallumtest.test;

import br.edu.ixmeren.icomp.vallum.vallumtest.query.TPCHQuery;

public class TestTPCH {

	public static void main(String[] args) {
		try {
			TPCHQuery.executeVallum();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
