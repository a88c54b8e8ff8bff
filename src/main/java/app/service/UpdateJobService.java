/*
 * Abstract Android JobService subclass that adds no members of its own.
 */
package app.service;

import android.app.job.JobService;

public abstract class UpdateJobService
extends JobService
{

}
