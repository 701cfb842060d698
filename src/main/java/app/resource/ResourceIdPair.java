/*
 * Two consecutive int identifier constants with no behaviour; instances carry no state.
 */
package app.resource;

public final class ResourceIdPair
{
  public static final int firstId = 2131952430;
  public static final int secondId = 2131952431;

  public ResourceIdPair()
  {
  }
}
