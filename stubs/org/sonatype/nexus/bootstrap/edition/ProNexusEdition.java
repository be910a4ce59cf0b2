// Stand-in for the host application's pro edition check. It is a licence check, so this stand-in
// always answers false (community edition); only a test's own subclass may answer true.
package org.sonatype.nexus.bootstrap.edition;

import java.nio.file.Path;

import org.sonatype.nexus.bootstrap.entrypoint.configuration.PropertyMap;

public class ProNexusEdition
{
  public boolean applies(final PropertyMap properties, final Path workDir) {
    return false;
  }
}
