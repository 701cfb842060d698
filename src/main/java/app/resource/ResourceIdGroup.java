/*
 * Four consecutive int identifier constants with no behaviour; instances carry no state.
 */
package app.resource;

public final class ResourceIdGroup
{
  public static final int firstId = 2131558529;
  public static final int secondId = 2131558530;
  public static final int thirdId = 2131558531;
  public static final int fourthId = 2131558532;

  public ResourceIdGroup()
  {
  }
}
