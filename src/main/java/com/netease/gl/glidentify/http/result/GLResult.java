/*
 * Pairs a GLProtoResult status with an optional typed payload made by a Processor. The payload is
 * null when the status-only constructor was used.
 */
package com.netease.gl.glidentify.http.result;

public class GLResult<T> {

  private final GLProtoResult result;
  private final T specific;

  public final GLProtoResult getResult() { return this.result; }
  public final T getSpecific() { return this.specific; }

  public GLResult(GLProtoResult result) {
    this(result, null);
  }

  public GLResult(GLProtoResult result, T specific) {
    this.result = result;
    this.specific = specific;
  }

  /**
   * A missing status counts as a network failure here, while isSuccess treats it as a plain
   * failure.
   */
  public boolean isNerWorkFail(){
    return getResult() != null ? getResult().isNerWorkFail() : true;
  }

  public boolean isSuccess(){
    return getResult() == null ? false : getResult().isSuccess();
  }
}
