package sdk.com.Joyreach.account.manager;

/**
 * 账户操作（登录、注册、修改密码）结果的回调，由接入的游戏通过AccountManager提供
 */
public interface Token<T> {
}
