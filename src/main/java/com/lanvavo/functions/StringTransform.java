package com.lanvavo.functions;

/**
 * Maps one string to another, e.g. a stored path to its displayed form.
 */
public interface StringTransform {

  /**
   * Implementations may throw; callers must handle the failure.
   */
  String apply(String value) throws Exception;
}
