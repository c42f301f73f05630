/*
 * Runs the given task's d() on its own thread once start() is called.
 */
package app.worker;

import A2.N_2;

public final class RunnerThread extends Thread {
  public final N_2 task;

  public RunnerThread(N_2 task) {
    this.task = task;
  }

  @Override
  public final void run() {
    task.d();
  }
}
