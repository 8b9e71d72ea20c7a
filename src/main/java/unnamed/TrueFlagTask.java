/*
 * When executed, sets the target holder's flag to true; the parent is passed on to BaseTask.
 */
package unnamed;

public final class TrueFlagTask extends BaseTask {

    public final FlagHolder target;

    public TrueFlagTask(FlagHolder target, TaskParent parent) {
        super(parent);
        this.target = target;
    }

    @Override
    public final void execute() {
        target.flag = true;
    }
}
