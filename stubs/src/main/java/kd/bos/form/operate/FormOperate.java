/** Host platform stand-in (kd.bos): an operation of a form (save, submit, audit, donothing...), the source of its events. */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate {
    private final String operateKey;
    private final String type;
    private final OperateOption option;

    public FormOperate(String operateKey, String type, OperateOption option) {
        this.operateKey = operateKey;
        this.type = type;
        this.option = option == null ? OperateOption.create() : option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getType() {
        return type;
    }

    public OperateOption getOption() {
        return option;
    }

    @Override
    public String toString() {
        String name = type.isEmpty() ? operateKey : type;
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
