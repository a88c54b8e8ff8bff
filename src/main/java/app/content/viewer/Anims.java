package app.content.viewer;

public final class Anims
{
	public static final int fadeIn=R.anim.fade_in;
}
