package app.family.listeners

/**
 * Does nothing; ends the chain of tour guide steps
 */
object NoOpRunnable : Runnable
{
	// One shared instance serves every chain end.
	override fun run() {}
}
