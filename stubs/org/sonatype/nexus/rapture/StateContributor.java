// Stand-in for the host application's StateContributor interface, written from its callers here.
package org.sonatype.nexus.rapture;

import java.util.Map;

import javax.annotation.Nullable;

public interface StateContributor
{
  @Nullable
  Map<String, Object> getState();
}
