package matrix.db;

import com.calnera.jdl.bosClientTaskSt;

import matrix.util.List;

/**
 * A list of client tasks.
 */
public class ClientTaskList extends List<ClientTask> {

    private static final long serialVersionUID = 1L;

    public ClientTaskList() {
    }

    /**
     * A list of the tasks the kernel sent, in order; null gives an empty list.
     *
     * @param tasks the kernel's client tasks
     */
    public ClientTaskList(bosClientTaskSt[] tasks) {
        if (tasks != null) {
            for (bosClientTaskSt t : tasks) {
                add(new ClientTask(t.reason, t.data));
            }
        }
    }
}
