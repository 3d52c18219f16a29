/*
 * Holds the activity and join point that LetAspect needs; run unpacks them and calls
 * requestPermission_aroundBody0, the real body of requestPermission.
 */
package cn.talvizo.jxb;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GuideActivity$AjcClosure1 extends AroundClosure {
   public GuideActivity$AjcClosure1(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      GuideActivity.requestPermission_aroundBody0((GuideActivity)state[0], (JoinPoint)state[1]);
      return null;
   }
}
