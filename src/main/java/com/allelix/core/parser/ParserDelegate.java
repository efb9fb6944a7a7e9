/*
 * Callback pair through which Parser reports a parsed result with its errors, or a failure on
 * empty input, where the error list passed is null.
 */
package com.allelix.core.parser;

import com.allelix.core.model.Error;

import java.util.ArrayList;

public interface ParserDelegate<T> {
  void didComplete(Parser<T> parser, T data, ArrayList<Error> errorsList);
  void didFail(Parser<T> parser, ArrayList<Error> errorList);
}
