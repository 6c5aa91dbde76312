/*
 * Immutable options set through the nested Builder: build copies the builder's enabled flag, which
 * is false unless setEnabled was called, into a new object.
 */
package com.zenratra.sdk.cconfig;

public class ConfigOptions {
  private final boolean enabled;

  public boolean getEnabled() {
    return this.enabled;
  }

  private ConfigOptions(Builder builder) {
    enabled = builder.enabled;
  }

  public static class Builder {
    private boolean enabled = false;

    public Builder setEnabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    public ConfigOptions build() {
      return new ConfigOptions(this);
    }
  }
}
