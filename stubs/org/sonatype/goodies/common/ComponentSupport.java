// Stand-in for the host's ComponentSupport base class; nothing of it is called here.
package org.sonatype.goodies.common;

public class ComponentSupport
{
}
